package com.inmobi.monetization;

/** Stand-in for the InMobi SDK's error codes. */
public enum IMErrorCode {
    NO_FILL
}
