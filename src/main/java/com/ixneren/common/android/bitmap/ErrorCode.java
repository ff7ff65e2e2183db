/*
 * Three failure kinds: out of memory, missing file, cancelled load.
 */
package com.ixneren.common.android.bitmap;

/**
 * Why a bitmap could not be produced.
 */
public enum ErrorCode {
  OUT_OF_MEMORY, FILE_NOT_FOUND, CANCELLED
}
