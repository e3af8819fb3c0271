/*
 * Empty interface in the cloud package; it declares no methods.
 */
package com.ralvelor.nfclib.cloud;

public interface IResponseListener 
{

	
}
