/*
 * Declares the school server's calls for Retrofit, which builds them through
 * APIClient.getClient().create(APIInterface.class). Each returns a Call that the caller enqueues,
 * and Gson reads the reply body into the named data class.
 */
package com.lorlavio.example.api_package;

import com.lorlavio.example.dao.ManageChildren.AddChildrenByParent;
import com.lorlavio.example.dao.ManageChildren.ResponseOfAddingStudingByParent;
import com.lorlavio.example.dao.batches.ResponceClass;
import com.lorlavio.example.student.dao.test.TestAllStudentData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The school server's calls; each takes the user's JWT token as the Authorization header.
 */
public interface APIInterface {

    @POST("parent/children")
    Call<ResponseOfAddingStudingByParent> newStudentAddedByParentTOManageIt(@Header("Authorization") String token, @Body AddChildrenByParent addChildrenByParent);

    /**
     * The material id fills the {materialId} path segment, and saved is sent as the query string
     * ?saved=true or ?saved=false.
     */
    @PUT("student/materials/{materialId}/bookmark")
    Call<ResponceClass> UpdateBookmarkStudent(@Header("Authorization") String token, @Path("materialId") String materialId, @Query("saved") boolean saved);

    @GET("student/batches/{batchId}/tests")
    Call<TestAllStudentData> getStudentTests(@Header("Authorization") String token, @Path("batchId") String batchId);

    @FormUrlEncoded
    @POST("reports")
    Call<ResponceClass> updateReport(@Header("Authorization") String token, @Field("userType") String userType, @Field("type") int type,
                                     @Field("seconds") long seconds, @Field("materialId") String materialId);
}
