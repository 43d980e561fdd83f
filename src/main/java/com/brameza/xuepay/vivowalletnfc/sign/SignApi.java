package com.brameza.xuepay.vivowalletnfc.sign;

import com.brameza.xuepay.vivowalletnfc.entity.CardInfo;
import com.brameza.xuepay.vivowalletnfc.entity.ChargeResult;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.a.o;

public interface SignApi {
    @o(a = "/vnfc/v/queryCardTest")
    Call<CardInfo> queryCard(@retrofit2.a.a_2 RequestBody route);

    @o(a = "/vnfc/v/subsidy")
    Call<ChargeResult> charge(@retrofit2.a.a_2 RequestBody route);

    @o(a = "/vnfc/v/toSign")
    Call<SignResult> toSign(@retrofit2.a.a_2 RequestBody reqBody);
}
