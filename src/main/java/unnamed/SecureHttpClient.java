/*
 * Sends HTTP requests over HTTPS while trusting only one CA certificate, which is downloaded anew
 * on every call. sendRequest fetches that certificate through openCertificateStream, builds a
 * one-entry key store and TLS context from it, sends the request, and reads the body with
 * readStream. The outcome goes into a JsonFieldReader: status 401 or 1001 when a response was
 * read, 1006, 1007 or 1000 for failures, with the body or an empty string in json. No state is
 * kept between calls.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SecureHttpClient {
  // Downloads the CA certificate that sendRequest trusts for its HTTPS connection.
  public final InputStream openCertificateStream() throws Exception {
    URL url = new URL("https://certs.example/certificates/gd_bundle-g2-g1.crt");
    Log.d("AppConnection:", "The URL is: " + url.toString());
    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
    httpConnection.setConnectTimeout(60000);
    httpConnection.setRequestMethod("GET");
    httpConnection.setUseCaches(false);
    httpConnection.setDoInput(true);
    httpConnection.setDoOutput(true);
    DataOutputStream dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
    dataOutputStream.flush();
    dataOutputStream.close();
    // The connection stays open and the stream is returned unclosed; sendRequest closes it after
    // parsing.
    InputStream responseStream = httpConnection.getInputStream();
    return responseStream;
  }

  public JsonFieldReader sendRequest(String method, String params, String url) {
    String response = "";
    JsonFieldReader headerReader = new JsonFieldReader();
    for (int i = 0; i < 1; i++) {
      HttpsURLConnection httpConnection = null;
      try {
        URL url2 = new URL(url);
        Log.d("AppConnection:", "The URL is: " + url2.toString());
        httpConnection = (HttpsURLConnection) url2.openConnection();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = openCertificateStream();
        Certificate cat;
        try {
          // The stream is closed in the finally block even when the bytes do not parse as an X.509
          // certificate.
          cat = cf.generateCertificate(caInput);
        } finally {
          caInput.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        // The empty key store, loaded with null arguments, holds only this certificate under alias
        // "ca", so the trust manager accepts only server chains that lead to it.
        keyStore.setCertificateEntry("ca", cat);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context1 = SSLContext.getInstance("TLS");
        context1.init(null, tmf.getTrustManagers(), null);
        // This must run before getOutputStream or getResponseCode connects, because
        // HttpsURLConnection throws IllegalStateException if the factory is set after connecting.
        httpConnection.setSSLSocketFactory(context1.getSocketFactory());
        httpConnection.setConnectTimeout(60000);
        httpConnection.setRequestMethod(method);
        httpConnection.setUseCaches(false);
        httpConnection.setDoInput(true);
        // Only POST sends a body, and writeBytes drops the high eight bits of each char, so params
        // goes out as single-byte text. A null params throws here and ends in the generic catch
        // with status 1000.
        if ("POST".equals(method)) {
          httpConnection.setDoOutput(true);
          DataOutputStream dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
          dataOutputStream.writeBytes(params.toString());
          dataOutputStream.flush();
          dataOutputStream.close();
        }
        int responseCode = httpConnection.getResponseCode();
        // A 401 body comes from the error stream, which can be null and then leaves response
        // empty. Other codes of 400 and above make getInputStream throw an IOException, which ends
        // in the generic catch with status 1000.
        InputStream responseStream = responseCode == 401 ? httpConnection.getErrorStream() : httpConnection.getInputStream();
        if (responseStream != null) {
          response = readStream(responseStream);
          responseStream.close();
        }
        Log.d("AppConnection:", "Response : " + response);

        if (responseCode == 401) {
          headerReader.status = 401;
        } else {
          // 1001 marks any response that was read without a 401.
          headerReader.status = 1001;
        }

        headerReader.json = response;
      } catch (UnknownHostException e2) {
        Log.d("AppConnection:", "UnknownHostException " + e2);
        e2.printStackTrace();
        headerReader.status = 1006;
        headerReader.json = "";
      } catch (MalformedURLException e3) {
        // A malformed URL leaves status and json as the JsonFieldReader constructor set them.
        Log.d("AppConnection:", "MalformedURLException " + e3);
        e3.printStackTrace();
      } catch (ConnectException e4) {
        Log.d("AppConnection:", "ConnectException " + e4);
        e4.printStackTrace();
        headerReader.status = 1007;
        headerReader.json = "";
      } catch (SocketException e5) {
        Log.d("AppConnection:", "ConnectException " + e5);
        e5.printStackTrace();
        headerReader.status = 1007;
        headerReader.json = "";
      } catch (SocketTimeoutException e6) {
        Log.d("AppConnection:", "ConnectException " + e6);
        e6.printStackTrace();
        headerReader.status = 1007;
        headerReader.json = "";
      } catch (Exception e7) {
        Log.d("AppConnection:", "Exception " + e7);
        e7.printStackTrace();
        headerReader.status = 1000;
        headerReader.json = "";
      } finally {
        // The connection is disconnected on every path once it has been opened.
        if (httpConnection != null) {
          httpConnection.disconnect();
        }
      }
    }
    return headerReader;
  }

  /**
   * Reads line by line with the platform default charset and ends each line with "\n". So "a\r\nb"
   * becomes "a\nb\n", and an empty stream gives "". The caller closes the stream.
   */
  public final String readStream(InputStream responseStream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
    StringBuilder stringBuilder = new StringBuilder();
    while (true) {
      String line = reader.readLine();
      if (line == null) {
        return stringBuilder.toString();
      }
      stringBuilder.append(String.valueOf(line) + "\n");
    }
  }
}
