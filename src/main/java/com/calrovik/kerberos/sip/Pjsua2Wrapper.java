/*
 * Wraps a shared PJSUA2 endpoint to place one outgoing audio call with settings taken from a JSON
 * string. The constructor does the setup in order: it reads the settings into a map, creates and
 * initializes the static endpoint, opens UDP and TCP transports on one port, starts the library,
 * and creates an account whose identity URI and RTP ports come from those settings. startCall
 * dials a plain or JSON-wrapped target. It can reorder codecs first, and it adds seed and hash
 * headers when an intercom password is set. setLevels and setMicMute adjust audio during the call.
 * stopCall hangs up, deletes the call and account, and destroys the library, so another call needs
 * a new instance.
 */
package com.calrovik.kerberos.sip;

import android.os.Handler;
import android.util.Log;

import com.calrovik.kerberos.sip.internal.LxCall;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountMediaConfig;
import org.pjsip.pjsua2.AccountNatConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.ConfPortInfo;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class Pjsua2Wrapper
{
    /* ---------- Members ---------- */
	private static String LOG_TAG                   = "PjsuaWrapper";

	/**
	 * Top-level JSON keys: "settings" holds the options object, both in the constructor string and
	 * in a JSON call target; "target" holds the URI to dial.
	 */
	private static String INPUT_SETTINGS            = "settings";
	private static String INPUT_TARGET              = "target";
	
	/**
	 * Keys inside the settings object. Values are later cast to Integer or String, so each must
	 * have the matching JSON type; stunServers must be a string whose text is a JSON array, not an
	 * array itself.
	 */
	private static String SETTINGS_LOG_LEVEL        = "logLevel";
	private static String SETTINGS_SIP_PORT         = "sipPort";
	private static String SETTINGS_SRC_USER         = "srcUser";
	private static String SETTINGS_SRC_HOST         = "srcHost";
	private static String SETTINGS_RTP_START        = "rtpStart";
	private static String SETTINGS_RTP_RANGE        = "rtpRange";
	private static String SETTINGS_EXTERNAL_SRC_IP  = "extSrcIp";
	private static String SETTINGS_LX_INTERCOM_PASS = "lxIntercomPass";
	private static String SETTINGS_STUN_SERVERS     = "stunServers";
	private static String SETTINGS_USER_AGENT       = "userAgent";
	private static String SETTINGS_AUDIO_CODECS     = "audioCodecs";

	/**
	 * Key read from each entry of the audioCodecs array.
	 */
	private static String CODEC_IDENTIFIER         = "identifier";

	/**
	 * Header names sent only when an intercom password is configured.
	 */
	private static String HDR_AUTO_ANSWER          = "answer-mode";
	private static String HDR_PRIO                 = "Priority";
	private static String HDR_AUTH_SEED            = "secHdrA";
	private static String HDR_AUTH_HASH            = "secHdrB";

	/**
	 * Created on first use and shared by every instance, so all seeds come from one SecureRandom.
	 */
	private static SeedGenerator seedGen; // shared by all seeds

    /**
     * Static, so it outlives instances; a later constructor reuses it and calls libCreate on it
     * again.
     */
    static Endpoint ep;             // PJSUA2 Endpoint.
    private LxCall myCall;          // Call being made.
    private Handler handler;        // Pass messages to main thread.
    private Account myAccount;      // Account for making calls.
    private Map<String, ?> settings;// used to check any given settings
    
    /**
     * settingsStr must be non-null because getSettings calls startsWith on it.
     */
    public Pjsua2Wrapper(Handler handler, String settingsStr) throws Exception {
    	
    	System.out.println("Pjsua2Wrapper constructor");
    	
    	// An empty map comes back for non-JSON or malformed input, and then every setting below
    	// falls back to its default.
    	this.settings = getSettings(settingsStr);
    	this.handler = handler;

        // Create endpoint
        if (ep == null) {
            ep = new Endpoint();
        }
        ep.libCreate();
        
        // Initialize endpoint
        EpConfig epConfig = new EpConfig();
        
        if (settings.containsKey(SETTINGS_LOG_LEVEL)){
        	// Must be an integral JSON number, or the Integer cast fails.
        	epConfig.getLogConfig().setLevel((Integer)settings.get(SETTINGS_LOG_LEVEL));
        } else {
        	epConfig.getLogConfig().setLevel(1);
        }
        // Five worker threads for the SIP stack.
        epConfig.getUaConfig().setThreadCnt(5);
        
        if (settings.containsKey(SETTINGS_USER_AGENT)){
        	epConfig.getUaConfig().setUserAgent((String)settings.get(SETTINGS_USER_AGENT));
        } else {
        	epConfig.getUaConfig().setUserAgent("Calrovik Pjsua2 Wrapper");
        }

        // The list is attached to the UA config before libInit, because it is read back later to
        // decide on ICE.
        if (settings.containsKey(SETTINGS_STUN_SERVERS)) {
	        StringVector stunServers = _getStunServers();
	        epConfig.getUaConfig().setStunServer(stunServers);
        }

        // libInit must come before the transports are created and before libStart.
        ep.libInit(epConfig);
        
        // Initialize and start the SIP socket transport(s)
        TransportConfig transportConfig = new TransportConfig();
        if (settings.containsKey(SETTINGS_SIP_PORT)){
            transportConfig.setPort((Integer)settings.get(SETTINGS_SIP_PORT));
        } else {
            transportConfig.setPort(5060);            
        }

        // Both transports share one config and so one port; with the default, UDP and TCP both
        // bind 5060.
        ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
        ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig);

        // Start the lib
        ep.libStart();

        // Configure account
        AccountConfig accountConfig = new AccountConfig();

        // Build address
        String account = "";
        if (!settings.containsKey(SETTINGS_SRC_USER) && !settings.containsKey(SETTINGS_SRC_HOST)) {
        	account = "sip:smarthome@vendor.example";
        }else {
        	if (settings.containsKey(SETTINGS_SRC_USER)) {
	        	account += "sip:" + settings.get(SETTINGS_SRC_USER) + "@";
        	} else {
        		account += "sip:";
        	}
        	if (settings.containsKey(SETTINGS_SRC_HOST)) {
	        	account += (String)settings.get(SETTINGS_SRC_HOST);
        	} else {
                account += _getIpAddress();
        	}
        }
        accountConfig.setIdUri(account);
        
        // Setup RTP
        // ---------

        AccountMediaConfig mediaConfig = accountConfig.getMediaConfig();
        TransportConfig mediaTransportConfig = new TransportConfig();
        // Port and range are set only when rtpStart is given; rtpStart 4000 without rtpRange
        // allows 100 ports starting at 4000.
        if (settings.containsKey(SETTINGS_RTP_START)){
        	mediaTransportConfig.setPort((Integer)settings.get(SETTINGS_RTP_START));
            if (settings.containsKey(SETTINGS_RTP_RANGE)){
                mediaTransportConfig.setPortRange((Integer)settings.get(SETTINGS_RTP_RANGE));
            } else {
                mediaTransportConfig.setPortRange(100);
            }
        }
        if (settings.containsKey(SETTINGS_EXTERNAL_SRC_IP)){
            // Advertised public address for media, set whether or not rtpStart was given.
            mediaTransportConfig.setPublicAddress((String)settings.get(SETTINGS_EXTERNAL_SRC_IP));
        }
        mediaConfig.setTransportConfig(mediaTransportConfig);
        accountConfig.setMediaConfig(mediaConfig);

        // Set ICE
        if (epConfig.getUaConfig().getStunServer().size() > 0) { // if STUN servers are available!

            AccountNatConfig natConfig = new AccountNatConfig();
            natConfig.setIceEnabled(true);
            natConfig.setTurnEnabled(false);
            
            accountConfig.setNatConfig(natConfig);
        }

        // Create the account
        myAccount = new Account();
        // Creates the account on the started library; startCall uses it for every call.
        myAccount.create(accountConfig);                

        // if STUN server available -> use
        if (settings.containsKey(SETTINGS_STUN_SERVERS)){
            // Runs only when the stunServers key is present, even if its list parsed empty.
            ep.natDetectType();
        }
        System.out.println("Pjsua2Wrapper constructor passed");
    }

    // start a new call based on given target
    public void startCall(String target) throws Exception{

        // The target may be a SIP URI or a JSON object; a JSON target can also change codec
        // priorities on the endpoint before dialing.
        Log.d(LOG_TAG,"startCall");        
        
        // Create Call
        myCall = new LxCall(myAccount, this.handler);

        // pass target from argument
        String preparedTarget = _processInputArgument(target);
        
        // Config Call
        CallOpParam callOpParams = new CallOpParam(true);
        // One audio stream and no video.
        callOpParams.getOpt().setAudioCount(1);
        callOpParams.getOpt().setVideoCount(0);

        // if Intercom password given set it to SIP call header
        if (settings.containsKey(SETTINGS_LX_INTERCOM_PASS)){            
            // Adds the seed, hash, auto-answer and priority headers to this call's transmit
            // options.
            _addAuthenticationHdr((String)settings.get(SETTINGS_LX_INTERCOM_PASS),callOpParams);
        }

        // make call
        myCall.makeCall(preparedTarget, callOpParams);        
        Log.d(LOG_TAG,"startCall ended");
    }
      
    // stop call and clear all objects
    public void stopCall() throws Exception{
        // Order matters: calls are hung up first, then the call and account are deleted, then the
        // library is destroyed. _cleanup dereferences myCall, so startCall must have run first.
        Log.d(LOG_TAG,"stopCall");
        ep.hangupAllCalls();
        _cleanup();
        ep.libDestroy();
        Log.d(LOG_TAG,"stopCall ended");
    }

    // set mute state of microphone
    // ---------------------------- 
    public void setMicMute(boolean shallMute) throws Exception{
        Log.d(LOG_TAG,"setMicMute:"+shallMute);
        
        // Acts on the capture device, not on a call, so the mute holds regardless of which call is
        // active.
        AudioMedia capMed = ep.audDevManager().getCaptureDevMedia();
        
        // An Rx level of 0 silences what the microphone feeds into the bridge; 1 restores unity
        // gain.
        if (shallMute) {
            capMed.adjustRxLevel((float) 0);
        } else {
            capMed.adjustRxLevel((float) 1);
        }
        Log.d(LOG_TAG,"setMicMute ended");
    }
    
    // Set levels for Microphone and Speaker
    // ------------------------------------- 
    public void setLevels(float micLvl, float speakerLvl) throws Exception {
        Log.d(LOG_TAG,"setLevels micLvl:"+micLvl+" speakerLvl:"+speakerLvl);

        // A value of exactly 0 is treated as "use default" and becomes 1, so these levels can't
        // silence a side; muting goes through setMicMute.
        if (micLvl == 0) {
            Log.d(LOG_TAG,"    use default value (1) for micLvl");
            micLvl = (float) 1;
        }
        if (speakerLvl == 0) {
            Log.d(LOG_TAG,"    use default value (1) for speakerLvl");
            speakerLvl = (float) 1;
        }

        // change only audio call medias
        CallInfo cInfo = myCall.getInfo();
        for (int i=0; i<cInfo.getMedia().size(); i++){
            if(cInfo.getMedia().get(i).getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO){
                Log.d(LOG_TAG,"CallAudioMedia");
                AudioMedia aMed = AudioMedia.typecastFromMedia(myCall.getMedia(i));
                // Rx adjusts audio coming from the remote side, which reaches the speaker; Tx
                // adjusts what is sent to the remote side, which is the microphone.
                aMed.adjustRxLevel(speakerLvl);
                aMed.adjustTxLevel(micLvl);

                // Debug Info (Volume settings)
                ConfPortInfo cpi = aMed.getPortInfo();
                Log.d(LOG_TAG,"name="+cpi.getName());
                Log.d(LOG_TAG,"portID="+cpi.getPortId());
                Log.d(LOG_TAG, "RxLevelAdj=" + cpi.getRxLevelAdj());
                Log.d(LOG_TAG, "TxLevelAdj=" + cpi.getTxLevelAdj());
            }
        }
    }
    
    // Helper functions
    // ================

    // cleanup call objects
    private void _cleanup() {
        Log.d(LOG_TAG,"_cleanup");
        Log.d(LOG_TAG,"    delete call");
        // Native objects are freed in this order, call before account; the fields are nulled
        // afterwards so stale references aren't reused.
        myCall.delete();
        Log.d(LOG_TAG,"    delete account");
        myAccount.delete();
        myCall = null;
        myAccount = null;        
        Log.d(LOG_TAG,"_cleanup ended");
    }

    // get given Stun servers from settings and save it in StringVector
    private StringVector _getStunServers(){
        // Returns null only when the key is absent. On malformed JSON it returns the servers
        // parsed before the error, possibly none.
        if (settings.containsKey(SETTINGS_STUN_SERVERS)){
            StringVector servers = new StringVector();
            try {
                String serversCfg = (String)settings.get(SETTINGS_STUN_SERVERS);
                JSONArray serversJSON = new JSONArray(serversCfg);
                for (int i = 0; i < serversJSON.length(); i++) {
                    servers.add(serversJSON.getString(i));
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG,"Error during preparing stun servers! "+e);
            }
            return servers;
        } else {
            return null;
        }
    }

    // get a valid local ip address
    private String _getIpAddress() {
        try {
            // Walks interfaces in enumeration order and returns the first non-loopback address
            // that passes the dotted IPv4 check, which skips IPv6 addresses.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (_isIpV4Address(inetAddress.getHostAddress())){
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            String error = "IP Address " + ex.toString();
            System.err.println(error);
        }

        // The literal "error" is returned when no address qualifies or the enumeration throws, and
        // the constructor then puts it into the account URI.
        return "error";
    }

    // add Calrovik SIP (intercom) Authentication Header to callOpParams
    private void _addAuthenticationHdr(String password, CallOpParam prm){

        // Existing transmit options and header vector are reused when present, so headers already
        // on the call are kept.
        SipTxOption txOption = prm.getTxOption();
        if (txOption == null) {
            txOption = new SipTxOption();
            prm.setTxOption(txOption);
        }
        SipHeaderVector hdrVec = txOption.getHeaders();
        if (hdrVec == null) {
            hdrVec = new SipHeaderVector(2);
            txOption.setHeaders(hdrVec);
        }

        // A fresh 31-character seed is made for each call, so the hash differs from call to call
        // even with the same password.
        String seed = _createSeed();
        String hash = _createHash(password,seed);

        // If hashing failed, none of the four headers is added, and the call still proceeds
        // without them.
        if (hash != null) {
        
            SipHeader seedHdr = new SipHeader();
            seedHdr.setHName(HDR_AUTH_SEED);
            seedHdr.setHValue(seed);
            hdrVec.add(seedHdr);
    
            SipHeader hashHdr = new SipHeader();
            hashHdr.setHName(HDR_AUTH_HASH);
            hashHdr.setHValue(hash);
            hdrVec.add(hashHdr);
    
            SipHeader autoAnswerHdr = new SipHeader();
            autoAnswerHdr.setHName(HDR_AUTO_ANSWER);
            autoAnswerHdr.setHValue("auto");
            hdrVec.add(autoAnswerHdr);
    
            SipHeader prioHdr = new SipHeader();
            prioHdr.setHName(HDR_PRIO);
            prioHdr.setHValue("urgent");
            hdrVec.add(prioHdr);
        }

    }

    // create a random seed of 31 characters
    private String _createSeed() {
        // Lazily created; see the shared seedGen field.
        if (seedGen == null) {
            seedGen = new SeedGenerator();
        }
        // Each draw is at most 26 base-32 characters (130 bits / 5), so at least two draws are
        // joined. For example, 26 + 26 = 52 characters are cut to the first 31.
        String seed = seedGen.nextSessionId();
        while(seed.length() < 31) {
            seed += seedGen.nextSessionId();
        }
        return seed.substring(0, 31);
    }

    // get hash based on seed and Intercom password
    private  String _createHash(String lxIntercomPass, String seed){
        // The seed comes first, then the password. MD5 over their US-ASCII bytes gives 16 bytes,
        // or 32 uppercase hex characters.
        String str = seed + lxIntercomPass;

        MessageDigest md;
        String result;
        try {
            md = MessageDigest.getInstance("MD5");

            result = bytesToHex(md.digest(str.getBytes("US-ASCII")));

        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG,"MD5 not supported on this device!");
            result = null;
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG,"US-ASCII encoding not supported on this device!");
            result = null;
        }

        Log.d(LOG_TAG,"Seed: "+seed);
        return result;
    }

    //  byte to string
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high nibble first. The & 0xFF stops sign
        // extension, so byte -1 gives "FF" and 10 gives "0A".
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Static, so it is initialized at class load, before any call to bytesToHex, even though it is
     * declared after the method.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // check if given string is an valid IP v4 address
    private boolean _isIpV4Address(String str) {
        if(str == null) {
            return false;
        }
        if (str.isEmpty()) {
            return false;
        }

        // split drops trailing empty strings, so "1.2.3.4." still yields four parts; the endsWith
        // check below rejects it.
        String[] parts = str.split( "\\." );
        if ( parts.length != 4) {
            return false;
        }
        for(String unit : parts) {
            try {

                // Each part must parse as an int from 0 to 255; "256" or "a" makes the whole
                // address invalid.
                int part = Integer.parseInt(unit);
                if(part<0||part>255){
                    return false;
                }

            } catch (final NumberFormatException e) {
                return false;
            }
        }
        if ( str.endsWith(".")) {
            return false;
        }

        return true;

    }

    // process argument that could contain settings
    private String _processInputArgument(String target) throws Exception{
        // target must be non-null. Only a string starting with "{" is treated as JSON; anything
        // else is dialed unchanged.
        if (!target.startsWith("{")){
            return target;
        } else {
            return _processJsonInput(target);
        }
    }

    // process json string that could contain settings
    private String _processJsonInput(String jsonStr) throws Exception{
        // A JSON target must contain "target", or getString throws and startCall fails before
        // dialing.
        JSONObject jObjTarget = new JSONObject(jsonStr);
        
        if (jObjTarget.has(INPUT_SETTINGS)){
            JSONObject jObjSettings = jObjTarget.getJSONObject(INPUT_SETTINGS);

            if (jObjSettings.has(SETTINGS_AUDIO_CODECS)){
                // The codec priorities are set on the shared endpoint, so they also hold for later
                // calls on it.
                _processCodecList(jObjSettings.getJSONArray(SETTINGS_AUDIO_CODECS));
            }
        }

        return jObjTarget.getString(INPUT_TARGET);
    }

    // Read settings map and return it as a Java Map Object
    private Map<String,Object> getSettings(String jsonStr){

        Map<String,Object> settings = new HashMap<String,Object>();

		// Only input starting with "{" is parsed, and it must contain a "settings" object. If that
		// object is missing, the JSONException is caught and an empty map is returned. Values are
		// kept as org.json types such as Integer or String.
		if (jsonStr.startsWith("{")){
			
			try {
				JSONObject jsonCfg = new JSONObject(jsonStr);
				JSONObject jsonSettings = jsonCfg.getJSONObject(INPUT_SETTINGS);
				Iterator<String> keys = jsonSettings.keys();

				while( keys.hasNext() ) {
				    String key = keys.next();
				    settings.put(key,jsonSettings.get(key));
				}
				
			} catch (JSONException je) {
				Log.e(LOG_TAG,"Could not read settings from cfg provided");
			}
			
		}
		
		return settings;
	}
	
	// Processing the Codec list that can be given as a param in JSON array string
    // ===========================================================================

    // processSetting and update the settings in endpoint
    private void _processCodecList(JSONArray audCodecArr) throws Exception {
        System.out.println("Updating Codecs!");
        // fill an arrayList with the JSON Array
        ArrayList<String> codecList = new ArrayList<String>(audCodecArr.length());
        for (int i = 0; i < audCodecArr.length(); i++) {
            JSONObject codecJSON = audCodecArr.getJSONObject(i);
            String codecID = codecJSON.getString(CODEC_IDENTIFIER);
            codecList.add(codecID);
        }

        // listed codecs get a priority by list order (first is highest),
        // all other codecs get priority 0 (disabled)
        CodecInfoVector codecInfo = ep.codecEnum();
        for (int i = 0; i<codecInfo.size(); i++){
            CodecInfo currCodec = codecInfo.get(i);
            String codecID = currCodec.getCodecId();
            short didNotFind = 0;               // passed prio for codecs that are not in returned list
            short newIndex = didNotFind;
            if (codecList.contains(codecID)){
                newIndex = (short) (130 - (short) codecList.indexOf(codecID));
            }
            // Debug for help
            System.out.println("      -"+i+": "+currCodec.getCodecId()+" (Prio: "+currCodec.getPriority()+" -> "+newIndex+")");
            ep.codecSetPriority(currCodec.getCodecId(),newIndex);
        }

        // Debug for help
        // --------------
        CodecInfoVector codecInfo2 = ep.codecEnum();
        System.out.println("   now:");
        for (int i = 0; i<codecInfo2.size(); i++){
            CodecInfo currCodec = codecInfo2.get(i);
            System.out.println("      -"+i+": "+currCodec.getCodecId()+" (Prio: "+currCodec.getPriority()+")");
        }
    }


    /**
     * Only one instance exists in practice, held in the static seedGen.
     */
    private final class SeedGenerator{
        private SecureRandom random = new SecureRandom();

        public String nextSessionId()
        {
            // Builds a non-negative number from 130 random bits and writes it in base 32. Leading
            // zero bits make it shorter than 26 characters, which _createSeed allows for by
            // looping.
            return new BigInteger(130, this.random).toString(32);
        }
    }
}
