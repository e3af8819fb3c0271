package com.ralvelor.nfclib.plus;

public interface IPlus {
}
