package com.ralvelor.nfclib.cloud;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

public class TrustIdCloudClient  {

	static 
	{
		System.loadLibrary("");
	}

    public final class CloudThread extends Thread
    {

        @Override
        public final void run() {
            Object state = CloudState.value;
			try {
                if (false) {
                    throw (SocketTimeoutException) null;
                }
                Locale.getDefault();
            } catch (IOException | CloudException e) {
                return;
            }
            throw null;
        }

    }


	private TrustIdCloudClient() 
	{
	}
	
	public static native long a(int versionMajor);	
}
