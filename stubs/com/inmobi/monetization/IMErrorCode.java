package com.inmobi.monetization;

/** Stand-in for the InMobi SDK's error codes. */
public enum IMErrorCode {
    INVALID_REQUEST
}
