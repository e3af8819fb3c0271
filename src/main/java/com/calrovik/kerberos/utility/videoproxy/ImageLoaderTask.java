/*
 * Fetches camera images over HTTP on a background thread and hands each one, Base64-encoded, to a
 * delegate on the UI thread. doInBackground loops over fresh connections. A 200 response is read
 * either as a multipart MJPEG stream through MjpegInputStream or as a single JPEG cut at its end
 * marker. A 401 triggers one retry with Basic or Digest credentials built from the
 * WWW-Authenticate header. Frames pass through dispatchImage and publishProgress to
 * onProgressUpdate, and when the loop stops, onPostExecute reports the stored exception unless the
 * task was cancelled.
 */
package com.calrovik.kerberos.utility.videoproxy;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.calrovik.kerberos.utility.videoproxy.exceptions.ImageLoaderException;
import com.calrovik.kerberos.utility.videoproxy.exceptions.LargeImageException;
import com.calrovik.kerberos.utility.videoproxy.utils.MjpegInputStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoaderTask extends AsyncTask<Void, String, Void> {
  /**
   * Connection of the current loop iteration, replaced on every pass; handleJpgRead and
   * handleMjpgRead read from it, so they must run only after conn.connect in the same pass.
   */
  private HttpURLConnection conn;
  private URL url;
  private String user;
  private String pass;

  /**
   * True when cloudAddress contains "remoteConnect"; makes getDigestResponse strip a leading proxy
   * segment from the digest uri.
   */
  private boolean isRemoteConnectUrl;
  /**
   * Passed to setConnectTimeout, so it is in milliseconds and limits only connecting; no read
   * timeout is set.
   */
  public int timeout;
  private com.calrovik.kerberos.utility.videoproxy.ImageLoaderDelegate delegate;
  /**
   * Holds whatever exception ended doInBackground and stays null if the loop simply stopped; read
   * by onPostExecute.
   */
  public Exception exception = null;

  static final String DL_TAG = "HttpUrlConnDownloadTask";
  static final byte END_SEQUENCE[] = new byte[]{(byte)0xff, (byte)0xd9};
  static final String RSP_HDR_AUTH = "WWW-Authenticate";
  static final String RQ_HDR_AUTH = "Authorization";
  static final String AUTH_DIGEST_ID = "Digest ";
  static final String AUTH_REALM = "realm";
  static final String AUTH_NONCE = "nonce";
  static final String AUTH_CLIENT_NONCE = "cnonce";
  static final String AUTH_OPAQUE = "opaque";
  static final String AUTH_QOP = "qop";
  static final String AUTH_NONCE_COUNT = "nc";
  static final String AUTH_ALGORITHM = "algorithm";
  static final String AUTH_ENTITY_BODY = "entityBody";

  static final String REMOTE_CONNECT = "remoteConnect";

  static final String AUTH_QOP_INT = "int";
  static final String AUTH_QOP_AUTH = "auth";
  static final String AUTH_QOP_AUTH_INT = "auth-int";

  static final String ID_JPEG = "image/jpeg";
  static final String ID_JPG = "image/jpg";
  static final String ID_MJPG = "multipart/x-mixed-replace";

  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes; both the scan limit for one JPEG and the buffer and mark
   * size that let the scanned bytes be rewound.
   */
  static final int MAX_IMAGE_SIZE = 5 * 1024 * 1024;

  /**
   * cloudAddress must be non-null because contains is called on it; a malformed url string throws
   * before the task can run.
   */
  public ImageLoaderTask(com.calrovik.kerberos.utility.videoproxy.ImageLoaderDelegate delegate, String url, String user, String pass, int timeout, String cloudAddress) throws MalformedURLException {
    this.user = user;
    this.pass = pass;
    this.url = new URL(url);
    this.timeout = timeout;
    this.delegate = delegate;
    this.isRemoteConnectUrl = cloudAddress.contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.REMOTE_CONNECT);
  }

  /**
   * Logs each header name with its first value, then indents any further values for the same name
   * beneath it.
   */
  private static void printHeader(Map<String, List<String>> headerFields, String fetch_url){
    for(Map.Entry<String, List<String>> set : headerFields.entrySet()) {
      boolean firstLine = true;
      for(String val : set.getValue()){
        if(firstLine){
          Log.d(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.DL_TAG, ".  - " + set.getKey() + " : " + val);
          firstLine = false;
        }
        else {
          Log.d(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.DL_TAG, ".                      " + val);
        }
      }
    }
  }

  @Override
  protected Void doInBackground(Void... voids)
  {
    try{
      // State carried across loop passes: which auth to send, whether multipart responses are
      // still read as MJPEG, and whether to poll again.
      boolean requestDigestAuth = false;
      boolean requestBasicAuth = false;
      boolean handleMjpgHeader = true;
      boolean pollAgain = false;
      Map<String, String> digestAuthData = null;

      boolean doWorkPending;

      do{
        doWorkPending = false;
        // A new connection per pass, since an HttpURLConnection serves one request.
        conn = (HttpURLConnection) this.url.openConnection();
        conn.setConnectTimeout(timeout);
        conn.setRequestMethod("GET");

        if (!System.getProperty("http.agent").contains("Calrovik")) {
          conn.setRequestProperty("User-Agent", "Calrovik/17.2.0 (20751)");
        }

        // Basic credentials are sent only after a 401 without a Digest challenge; a null password
        // sends the user name alone.
        if(requestBasicAuth && !requestDigestAuth && user != null) {
          String authString = (pass != null) ? user + ":" + pass : user;
          String base64Auth = "Basic " + new String(Base64.encode(authString.getBytes(), Base64.NO_WRAP));
          conn.setRequestProperty(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.RQ_HDR_AUTH, base64Auth);
        }

        // Digest credentials are rebuilt each pass from the challenge data saved at the last 401.
        if(requestBasicAuth && requestDigestAuth && user != null) {
          String authString = getDigestResponse(digestAuthData, this.url.getFile(), user, pass, this.isRemoteConnectUrl);
          conn.setRequestProperty(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.RQ_HDR_AUTH, authString);
        }

        conn.connect();

        int statusCode = conn.getResponseCode();

        if(statusCode == HttpURLConnection.HTTP_OK){
          String contentType = String.valueOf(conn.getContentType()).toLowerCase(Locale.ENGLISH);
          // Once an MJPEG read has failed, handleMjpgHeader stays false, so later multipart
          // responses fall to the JPEG branch through its !handleMjpgHeader test.
          if(contentType.contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.ID_MJPG) && handleMjpgHeader){
            // Handle MJPEG stream; if it fails before any frame, fall back to single JPG requests
            handleMjpgHeader = !handleMjpgRead(conn.getContentType());
            // Example: a stream that errors before any frame makes handleMjpgRead return true, so
            // handleMjpgHeader becomes false and pollAgain true, and the next pass reads a single
            // JPEG; a stream that delivered frames leaves pollAgain false and the loop ends.
            pollAgain = !handleMjpgHeader;
          }
          else if(contentType.startsWith(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.ID_JPEG) || contentType.startsWith(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.ID_JPG) || !handleMjpgHeader) {
            // Handle JPG stream -> read jpg data up to the 0xff 0xd9 end marker
            handleJpgRead();
            pollAgain = true;
          }
          // After a Digest success the next request goes out without credentials, so a later 401
          // starts a new challenge with fresh data instead of throwing.
          if(requestDigestAuth) {
            requestBasicAuth = false;
            digestAuthData = null;
          }
        }
        else if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){

          if (requestBasicAuth) {
            // Credentials were already sent and rejected
            throw new ImageLoaderException(HttpURLConnection.HTTP_UNAUTHORIZED, conn.getResponseMessage());
          }

          // Retry at once with credentials; whether they are Basic or Digest depends on the
          // challenge header checked next.
          requestBasicAuth = true;
          doWorkPending = true;

          requestDigestAuth = checkForDigestAuth(conn);
          if(requestDigestAuth) {
            digestAuthData = getDigestData(conn);
          }
        }
        else{
          // Any other status ends the loop; the catch below stores the exception for
          // onPostExecute.
          throw new ImageLoaderException(statusCode, conn.getResponseMessage());
        }
        // Not reached when a branch throws; the loop condition also stops on cancellation.
        conn.disconnect();
      }while((pollAgain || doWorkPending) && !isCancelled());
    }
    catch(Exception e){
      exception = e;
    }
    return null;
  }

  /**
   * Scans forward from a mark for the bytes FF D9, then rewinds and reads exactly up to and
   * including them. Example: FF at index 998 and D9 at index 999 give bytCnt 999 and len 1000.
   * Reaching the end of the stream first throws EOFException from readUnsignedByte; passing
   * MAX_IMAGE_SIZE bytes without the marker throws LargeImageException.
   */
  private void handleJpgRead() throws IOException, LargeImageException {
    InputStream in = conn.getInputStream();
    // The buffer is as large as the mark limit so that reset can still rewind after a full 5 MiB
    // scan.
    DataInputStream din = new DataInputStream(new BufferedInputStream(in, MAX_IMAGE_SIZE));
    din.mark(MAX_IMAGE_SIZE);
    int bytCnt = 0, b = 0;
    int len = -1; // Signals No EOI found
    while(bytCnt < MAX_IMAGE_SIZE){
      byte curByt = (byte)din.readUnsignedByte();
      if(curByt == END_SEQUENCE[b]){
        b++;
        if(b == END_SEQUENCE.length){
          len = bytCnt + 1;
          break;
        }
      }
      else
        b = 0;
      bytCnt ++;
    }
    // Rewinds to the mark so the same bytes can be copied into the image array.
    din.reset();

    if(len < 0)
      throw new LargeImageException(MAX_IMAGE_SIZE);

    byte[] jpgBytes = new byte[len];
    din.readFully(jpgBytes);
    dispatchImage(jpgBytes);
  }

  // Returns true if the stream failed before any frame was received
  private boolean handleMjpgRead(String contentType) throws IOException {
    // Reads frames until the stream returns null, an exception occurs or the task is cancelled; an
    // exception leaves frameData null, which also ends the loop.
    MjpegInputStream mjis = new MjpegInputStream(conn.getInputStream());
    byte[] frameData;
    boolean gotData = false, errorOccured = false;
    do {
      frameData = null;
      try {
        frameData = mjis.readMjpegFrameData();
      } catch (Exception e) {
        errorOccured = true;
      }

      if (frameData != null && !isCancelled()) {
        dispatchImage(frameData);
        gotData = true;
      }
    }while(frameData != null && !isCancelled());
    mjis.close();
    // True only when no frame was dispatched and a read failed; a stream that ends cleanly with no
    // frames returns false.
    return (!gotData && errorOccured);
  }

  private void dispatchImage(byte[] img){
    // Base64.DEFAULT inserts line breaks into the output, so the receiver must accept wrapped
    // Base64.
    String imgBase64 = Base64.encodeToString(img, Base64.DEFAULT);
    // Moves the frame to the UI thread, where onProgressUpdate runs.
    publishProgress(imgBase64);
  }

  @Override
  protected void onProgressUpdate(String... values){
    super.onProgressUpdate(values);
    // Each publishProgress call carries one image, so only index 0 is used.
    this.delegate.imageLoaded(this, values[0]);
  }

  @Override
  protected void onPostExecute(Void voids){
    // Runs for every non-cancelled end, so imageLoadFailed can receive a null exception when the
    // loop stopped without an error.
    if(!isCancelled())
      this.delegate.imageLoadFailed(this, this.exception);
  }

  /**
   * Builds the Authorization value: HA1 from user, realm and password, HA2 from the method and
   * uri, and a response hash that adds nonce, nc, cnonce and qop when a qop was offered. Missing
   * map values make those fields drop out of the header.
   */
  private static String getDigestResponse(Map<String, String> digestAuthData, String fileName, String username, String password, boolean isRC){

    // digestAuthData should contain the following:
    // realm, nonce, opaque, qop, algorithm, entityBody

    // Extract data from collection
    String realm  = digestAuthData.get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_REALM);
    String nonce  = digestAuthData.get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_NONCE);
    // Fixed at the first use, since each challenge is used for one successful request before
    // doInBackground clears it.
    String nc     = "00000001";
    // A fresh client nonce per call, so each retry hashes differently.
    String cnonce = "1337" + String.valueOf(Math.abs(new Random().nextInt()));
    String opaque = digestAuthData.get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_OPAQUE);
    String algo   = digestAuthData.get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_ALGORITHM);
    String entity = digestAuthData.get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_ENTITY_BODY);

    String qopSum = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.chooseQop(digestAuthData.get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP));
    String qop    = qopSum;

    // For remoteConnect URLs a leading /proxy/<id> segment is stripped from the path
    String url = fileName;
    if(isRC){
      // Group 1 optionally matches a proxy segment with hex groups of 8, 4, 4 and 16; group 2 is
      // the rest. Example: "/proxy/<id>/snapshot.jpg" gives "/snapshot.jpg", and a path without
      // the segment comes back whole. find always succeeds because group 2 can match empty.
      Pattern pattern = Pattern.compile("(/proxy/[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{16})?(/?.*)",Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(fileName);
      matcher.find();
      url = matcher.group(2);
    }

    String ha1 = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.md5(username + ":" + realm + ":" + password);
    // MD5-sess rehashes HA1 with both nonces.
    if(algo != null && algo.equalsIgnoreCase("MD5-sess")){
      ha1 = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.md5(ha1 + ":" + nonce + ":" + cnonce);
    }

    String ha2;
          // For auth-int the entity is the status message saved by getDigestData.
          if(qopSum != null && qopSum.equalsIgnoreCase(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP_AUTH_INT))
              ha2 = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.md5("GET" + ":" + url + ":" + entity);
          else
              ha2 = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.md5("GET" + ":" + url);

          String response;
          // Both "auth" and "auth-int" contain "auth", so the qop form is used whenever chooseQop
          // returned a value, that is whenever the challenge listed a qop.
          if(qopSum != null && qopSum.contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP_AUTH))
              response = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
          else
              response = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.md5(ha1 + ":" + nonce + ":" + ha2);

          // nc and algorithm are written unquoted; the last entry, opaque when present and
          // otherwise response, gets no trailing comma.
          final StringBuilder md5Auth = new StringBuilder(64);
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_DIGEST_ID);
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry("username", username));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_REALM, realm));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_NONCE, nonce));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry("uri", url));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP, qop));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_NONCE_COUNT, nc, false, true));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_CLIENT_NONCE, cnonce));
          md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_ALGORITHM, algo, false, true));
          if (opaque != null && opaque.length() > 0) {
              md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry("response", response));
              md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_OPAQUE, opaque, true));
          } else
              md5Auth.append(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry("response", response, true));

          return md5Auth.toString();
  }

  /**
   * Prefers "auth"; "auth-int" is picked only when the list lacks "auth". Example: "auth-int"
   * gives auth-int, "auth,auth-int" gives auth, and a list with neither still gives auth.
   */
  private static String chooseQop(String qopl){
    if(qopl == null)
      return null;

    List<String> qops = Arrays.asList(qopl.toLowerCase().split(","));

    if(!qops.contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP_AUTH) && qops.contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP_AUTH_INT))
      return com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP_AUTH_INT;

    return com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP_AUTH;
  }

  /**
   * Pulls the challenge fields out of the Digest header; a field missing from it is stored as
   * null.
   */
  private static Map<String, String> getDigestData(HttpURLConnection conn){
    Map<String, String> dig = new HashMap<>();
    String digestAuth = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthHeader(conn);
    dig.put(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_NONCE, com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthValue(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_NONCE, digestAuth));
    dig.put(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_REALM, com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthValue(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_REALM, digestAuth));
    dig.put(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_OPAQUE, com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthValue(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_OPAQUE, digestAuth));
    dig.put(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP, com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthValue(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_QOP, digestAuth));
    dig.put(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_ALGORITHM, com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthValue(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_ALGORITHM, digestAuth));
    try{
      // The HTTP status message stands in as the entity body hashed for auth-int.
      dig.put(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_ENTITY_BODY, conn.getResponseMessage());
    }catch (IOException e){
      Log.e(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.DL_TAG, "Could not aquire entity body for digest authentication!");
    }

    return dig;
  }

  private static String createHeaderEntry(String name, String value){
    return com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(name, value, false, false);
  }

  private static String createHeaderEntry(String name, String value, boolean last){
    return com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.createHeaderEntry(name, value, last, false);
  }

  /**
   * A null value yields an empty string, so absent fields vanish from the header. Example: ("nc",
   * "00000001", false, true) gives nc=00000001, followed by a comma and space.
   */
  private static String createHeaderEntry(String name, String value, boolean last, boolean nonquouted){
    if(value == null)
      return "";
    if(nonquouted)
      return name + "=" + value + (!last ? ", " : "");
    return name + "=" + "\"" + value + "\"" + (!last ? ", " : "");
  }

  private static String md5(String val){
    try {
      MessageDigest dig = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII credentials hash as that charset
      // encodes them.
      dig.update(val.getBytes());
      byte[] digBytes = dig.digest();
      StringBuilder sb = new StringBuilder();
      for(byte b : digBytes){
        // Masking with 0xff avoids sign extension, and the padding keeps every byte at two hex
        // digits, giving 32 lowercase characters.
        String hexVal = Integer.toHexString(b&0xff);
        while(hexVal.length() < 2)
          hexVal = "0" + hexVal;
        sb.append(hexVal);
      }
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // An empty string is returned only when MD5 is unavailable.
    return "";
  }

  private static boolean checkForDigestAuth(HttpURLConnection conn){
    String digestAuth = com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.getDigestAuthHeader(conn);
    return digestAuth != null && !digestAuth.isEmpty();
  }

  /**
   * Takes the text after the first occurrence of key=, then either the quoted value or the text up
   * to the next comma. Example: for realm="cam", nonce="abc" the key realm gives cam;
   * algorithm=MD5, gives MD5; an absent key gives null.
   */
  private static String getDigestAuthValue(String key, String digestAuth){
    String keyEq = key + "=";
    if(digestAuth.contains(keyEq)) {
      String kval = digestAuth.split(keyEq)[1];
      if(kval.startsWith("\"")){
        // An empty quoted value that ends the header comes back as two quote characters, not as an
        // empty string.
        return (kval.equals("\"\"") ? kval : kval.split("\"")[1]);
      }
      return kval.split(",")[0];
    }
    return null;
  }

  private static String getDigestAuthHeader(HttpURLConnection conn){
    List<String> wwwAuth = conn.getHeaderFields().get(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.RSP_HDR_AUTH);
    String digestAuth = null;
    if(wwwAuth == null)
      return null;
    // With several WWW-Authenticate headers the first one naming Digest wins; with one header it
    // is used only if it names Digest.
    if(wwwAuth.size() > 1)
      for(String line : wwwAuth){
        if(line.contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_DIGEST_ID)) {
          digestAuth = line;
          break;
        }
      }
    else{
      if(wwwAuth.get(0).contains(com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask.AUTH_DIGEST_ID))
        digestAuth = wwwAuth.get(0);
    }
    return digestAuth;
  }
}
