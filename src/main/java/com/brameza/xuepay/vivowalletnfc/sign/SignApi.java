/*
 * Retrofit declaration of three POST endpoints on the signing server: a card query, a subsidy
 * charge and a signing request. Each takes a raw request body and decodes the JSON reply into its
 * entity type.
 */
package com.brameza.xuepay.vivowalletnfc.sign;

import com.brameza.xuepay.vivowalletnfc.entity.CardInfo;
import com.brameza.xuepay.vivowalletnfc.entity.ChargeResult;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignApi {
    @POST("/vnfc/v/queryCardTest")
    Call<CardInfo> queryCard(@Body RequestBody route);

    @POST("/vnfc/v/subsidy")
    Call<ChargeResult> charge(@Body RequestBody route);

    @POST("/vnfc/v/toSign")
    Call<SignResult> toSign(@Body RequestBody reqBody);
}
