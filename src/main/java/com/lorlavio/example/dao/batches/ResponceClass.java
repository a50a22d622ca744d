package com.lorlavio.example.dao.batches;

/**
 * The server's plain answer: just its code.
 */
public class ResponceClass {
    private int code;

    public int getCode() {
        return code;
    }
}
