/*
 * Holds the batch id set by init and fetches that batch's tests with the stored JWT token,
 * publishing the parsed body through LiveData.
 */
package com.lorlavio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorlavio.example.api_package.APIClient;
import com.lorlavio.example.api_package.APIInterface;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.student.dao.test.TestAllStudentData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a batch's tests from the server; the data is null when the call fails.
 */
public class TestViewModel extends ViewModel {
    private String batchId = "";

    public void init(String batchId) {
        this.batchId = batchId;
    }

    /**
     * Each call starts a new request and returns a new LiveData, so observers of an earlier result
     * never see later ones. Call init first; otherwise the empty default batch id is sent.
     */
    public LiveData<TestAllStudentData> getTestFromAPI() {
        final MutableLiveData<TestAllStudentData> tests = new MutableLiveData<>();
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getStudentTests(Config.getJwtToken(), batchId).enqueue(new Callback<TestAllStudentData>() {
            @Override
            public void onResponse(Call<TestAllStudentData> call, Response<TestAllStudentData> response) {
                // An error status also yields null, the same as a network failure, so observers
                // cannot tell the two apart.
                tests.setValue(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<TestAllStudentData> call, Throwable t) {
                tests.setValue(null);
            }
        });
        return tests;
    }
}
