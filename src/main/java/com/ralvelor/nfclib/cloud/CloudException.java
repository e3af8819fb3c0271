package com.ralvelor.nfclib.cloud;

/**
 * A failed request to the cloud service.
 */
public class CloudException extends RuntimeException {
}
