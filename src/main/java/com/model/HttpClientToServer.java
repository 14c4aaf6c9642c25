/*
 * Sends a username and password to the server's sign-in endpoint, by GET in doGet or by
 * form-encoded POST in doPost, and returns the response body as one string. Both methods build the
 * address from the ins constants, create a new DefaultHttpClient for each call and shut its
 * connection manager down in finally. The outcome is reported in the returned string: the body on
 * HTTP 200, the literal "error" for any other status and "exception" on a protocol or I/O failure.
 */
package com.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

public class HttpClientToServer{  
    /**
     * Supplies web_site and login_url; urlAddress is rewritten at the start of each call, so both
     * methods share and overwrite it.
     */
    ins myIns=new ins();
    String urlAddress;  
  
    /*使用Get发送请求*/  
    public String doGet(String username,String password){  
    	urlAddress=myIns.web_site+myIns.login_url;
        // login_url already carries a query string, so the parameters are joined with "&". For
        // username "li" and password "x1" the tail becomes act=signin&username=li&password=x1, and
        // spaces are encoded as '+'.
        String urlStr=urlAddress+"&"+URLEncodedUtils.format(Arrays.asList(new BasicNameValuePair("username",username),new BasicNameValuePair("password",password)),"UTF-8");  
        HttpGet getRequest=new HttpGet(urlStr);  
  
        String result="";  
        HttpClient getClient=new DefaultHttpClient();  
  
        try {  
            HttpResponse response=getClient.execute(getRequest);  
            if(response.getStatusLine().getStatusCode() == 200){  
                HttpEntity entity = response.getEntity();  
                InputStream is=entity.getContent();  
                // No charset is given, so the body is decoded with the platform default. readLine
                // drops line breaks, so a multi-line body comes back joined into one line.
                BufferedReader br=new BufferedReader(new InputStreamReader(is));  
                String line="";  
                while((line=br.readLine())!=null){  
                	result+=line;
                }  
                is.close();  
                br.close();  
                System.out.println("========="+result);
            }  
            else{  
                // Any non-200 status, such as 404 or 500, collapses to this marker and the body is
                // never read.
                result="error";
            }  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
            result="exception";  
        } catch (IOException e) {  
            e.printStackTrace();  
            result="exception";  
        } finally {  
            // Releases the connections of this per-call client on every path, including after
            // exceptions.
            getClient.getConnectionManager().shutdown();  
        }  
  
        return result;  
    }  
    /*使用Post发送请求*/  
    public String doPost(String username,String password){  
    	urlAddress=myIns.web_site+myIns.login_url;
        HttpPost postRequest=new HttpPost(urlAddress);  
        List<NameValuePair> params=new ArrayList<NameValuePair>();  
  
        BasicNameValuePair usernameParam=new BasicNameValuePair("username",username);//用户名  
        BasicNameValuePair passwordParam=new BasicNameValuePair("password",password);//密码  
  
        params.add(usernameParam);  
        params.add(passwordParam);  
  
        try {  
            // If UTF-8 is reported unsupported, the exception is only printed and the request is
            // sent with no body.
            HttpEntity entity=new UrlEncodedFormEntity(params,"UTF-8");  
            postRequest.setEntity(entity);  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
  
        String result="";  
        HttpClient postClient=new DefaultHttpClient();  
  
        HttpParams httpParams=postClient.getParams();  
        // With Expect: 100-continue off, the client sends the form body at once instead of first
        // waiting for the server's interim 100 response.
        httpParams.setParameter("http.protocol.expect-continue", false);//不使用Expect: 100-continue握手  
       
        try {  
            HttpResponse response=postClient.execute(postRequest);  
            if(response.getStatusLine().getStatusCode() == 200){  
                HttpEntity entity = response.getEntity();  
                InputStream is=entity.getContent();  
                InputStreamReader isr=new InputStreamReader(is);  
                BufferedReader br=new BufferedReader(isr);
                result="";  
                String line="";  
                while((line=br.readLine())!=null){  
                	result=result+line;
                }  
                is.close();  
                br.close();  
            }  
            else{  
                result="error";  
            }  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
            result="exception";  
        } catch (IOException e) {  
            e.printStackTrace();  
            result="exception";  
        } finally {  
            postClient.getConnectionManager().shutdown();  
        }  
        return result;  
    }  
}
