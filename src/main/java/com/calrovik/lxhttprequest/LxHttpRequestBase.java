/*
 * Holds the targets, credentials, command, handler and route flags shared by the request classes,
 * and checks the addresses when built; start and stop are left to subclasses such as
 * LxHttpRequest.
 */
package com.calrovik.lxhttprequest;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class LxHttpRequestBase implements HttpRequest{

    protected LxHttpResponseHandler responseHandler;

    protected String serial;

    protected String localUrl;
    protected String remoteUrl;
    protected String user;
    protected String pass;
    protected String visuPass;
    protected String cmd;

    /**
     * True when the address is given; in LxHttpRequest it is cleared when that route fails or the
     * other route wins.
     */
    protected boolean hasLocal;
    protected boolean hasRemote;

    public LxHttpRequestBase(String serial, String lcIP, String remIP, String user, String pass, String visuPass, String cmd, LxHttpResponseHandler handler) throws MalformedURLException{

        this.serial = serial;

        this.remoteUrl = remIP;
        this.localUrl = lcIP;

        this.user = user;
        this.pass = pass;
        this.visuPass = visuPass;
        this.cmd = cmd;

        this.responseHandler = handler;

        this.hasRemote = this.remoteUrl != null;
        this.hasLocal = this.localUrl != null;

       // These URLs are built only so that a bad address throws MalformedURLException; giving
       // neither address throws too.
       if(this.hasRemote)
            new URL("http://" + this.remoteUrl + "/" + this.cmd);
        if(this.hasLocal)
            new URL("http://" + this.localUrl + "/" + this.cmd);

        if(!this.hasLocal && !this.hasRemote)
            throw new MalformedURLException();
    }


    @Override
    public abstract void start();

    @Override
    public abstract void stop();
}
