/*
 * Sends HTTP requests to a REST service, signs most of them with an OAuth 1 Authorization header,
 * and turns each outcome (a normal response, an HTTP error, a timeout, a refused connection or
 * another exception) into a HashMap keyed by "msg", "obj", "data", "url", "count", "bitmap" and
 * "fail_msg". Each public method fills a six-slot Object array, a body string and a status code,
 * then passes all three to processorReturnData. That method picks the outcome from two facts:
 * whether the body has text, and whether the status lies in 200..399. JSON bodies are read by
 * JsonHelper, and processorObject may map an ArrayList payload to beans of a class the caller
 * gives. Some calls are timed through a static TimeWatch field that all methods share.
 */
package com.fentanex.android.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.oauthv1.HttpOAuthV1Authentication;
import com.fentanex.android.oauthv1.OAuthUtils;
import com.fentanex.android.oauthv1.OAuthV1;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.JsonHelper;
import com.fentanex.android.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

/**
 * All members are static, and each request runs synchronously on the calling thread. It returns
 * only after a response arrives or the connect and read timeouts expire: 15 seconds for most calls
 * and 150 seconds for the multipart upload.
 */
public class SyncExecuteRequest {

	private final static String TAG = SyncExecuteRequest.class.getName();

	/**
	 * Issues an OAuth-signed GET with 15-second timeouts and hands the body to
	 * processorReturnData, which converts it according to cls. A null cls falls back to String.
	 */
	@SuppressWarnings("rawtypes")
	public static  HashMap<String, Object>  loginByOAuth(String url,Class cls){
		// The empty strings count as unset for isNUll, so processorReturnData reports a payload or
		// error text only if a later step stores one here.
		Object[] obj= {"","","",0,"",""};   //0flag,1jsonObj,2url,3count,4errMsg

		String result = "";
		int status = 0; 
		if(isNUll(cls)){
			cls=String.class;
		}
		try {
			obj[2]=url ;
			HttpHeaders requestHeaders = new HttpHeaders();			
			// The signature is computed over the raw url, because this method takes no template
			// variables and the signed address must equal the one requested.
			OAuthV1 accessToken =OAuthUtils.accessToken(url,HttpMethod.GET.toString()); 
			requestHeaders.setAuthorization(new HttpOAuthV1Authentication(accessToken)); 
			requestHeaders.setAccept(Collections.singletonList(new MediaType("application",
					"json"))); 
			HttpComponentsClientHttpRequestFactory simpleClient = new HttpComponentsClientHttpRequestFactory();
			simpleClient.setConnectTimeout(15000);
			simpleClient.setReadTimeout(15000);

			RestTemplate restTemplate = new RestTemplate(simpleClient);
			// The String converter is appended so the body comes back as raw text, which
			// JsonHelper parses later.
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			ResponseEntity<String> responseEntity = restTemplate.exchange(
					url, HttpMethod.GET, new HttpEntity<Object>(requestHeaders),
					String.class);
			result = responseEntity.getBody();
			// This line only runs for non-error responses. RestTemplate's default error handler
			// throws on 4xx and 5xx, and the catch blocks below recover status and body from those
			// exceptions.
			status=responseEntity.getStatusCode().value();
			
		}
		catch(HttpClientErrorException e){  
			Log.e(TAG, "loginByOAuth-HttpClientErrorException:"+e.toString());
			// The 4xx body is kept so processorReturnData can extract the server's error text from
			// it.
			status=e.getStatusCode().value();
			result =e.getResponseBodyAsString(); 
		} 
		catch(HttpServerErrorException e){
			Log.e(TAG, "loginByOAuth-HttpServerErrorException:"+e.toString());
			status=e.getStatusCode().value();
			result=e.getResponseBodyAsString();
		}catch(ResourceAccessException e) {
			Log.e(TAG, "loginByOAuth-ResourceAccessException:"+e.toString());;
			// Timeouts and refused connections leave result empty with status 0, so
			// processorReturnData takes its empty-body failure branch and reports obj[4] as
			// "fail_msg". For example, a read timeout yields msg "fail" and fail_msg TIMEOUT. Any
			// other cause sets result to "fail", which also ends as a failure.
			if(e.getCause() instanceof SocketTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectException){
				obj[4]=ErrorConstant.ACCESS_REFUSED;
			}else{
				result= "fail";
			}

		}catch(RestClientException e) {

			Log.e(TAG, "loginByOAuth-RestClientException:"+e.toString());;
			result ="fail";
		}catch(Exception e) {
			Log.e(TAG, "loginByOAuth-Exception:"+e.toString());
			result ="fail";
		}
		return processorReturnData(obj, result, status,cls);
	}
	
	
	/**
	 * POSTs param as a JSON body, with any {placeholders} in url filled from urlVariables. The
	 * response body is always returned as a String, because cls is fixed to String.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, Object> loginByPwd(String url,Object param,Object... urlVariables){
		Object[] obj= {"","","",0,"",""};   //0flag,1jsonObj,2url,3count,4errMsg

		String result = "";
		int status = 0; 
		Class cls=String.class;
		try {
			obj[2]=url;
			HttpHeaders requestHeaders = new HttpHeaders();
			
			OAuthV1 accessToken =OAuthUtils.accessToken(dealWithUrl(url,urlVariables),HttpMethod.POST.toString());  
			
			requestHeaders.setContentType(MediaType.APPLICATION_JSON);
			requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "json"))); 
			HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
			if(param != null){
				obj[1]=param;
				// A HashMap is sent as it is. Any other object is first flattened to a Map by
				// BeanUtil, so the Jackson converter added below can write it as a JSON object.
				if(param instanceof HashMap){
					requestEntity = new HttpEntity<Object>((Map) param, requestHeaders); 	
				}else{
					Map<String, Object> map = BeanUtil.javabeanToMapSingle(param);
					requestEntity = new HttpEntity<Object>(map, requestHeaders); 
				}			
			}else{
				// With no param, the query parameters parsed from url become the payload. They
				// surface under "data" and "obj" only if the server answers 200..399 with an empty
				// body.
				obj[1]=processorUrlParams(url);
			}
			
		    RestTemplate restTemplate = new RestTemplate();
		    HttpComponentsClientHttpRequestFactory simpleClient = new HttpComponentsClientHttpRequestFactory();
			simpleClient.setConnectTimeout(15000);
			simpleClient.setReadTimeout(15000);						
			restTemplate.setRequestFactory(simpleClient);
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			

			ResponseEntity<String> response = restTemplate.exchange(
					url, HttpMethod.POST, requestEntity,String.class,urlVariables); 
			// If response is null, status stays 0 and result stays empty, so processorReturnData
			// reports a failure.
			if (response == null) {
				Log.d(TAG, "response is null.");
			}
			else {
				status = response.getStatusCode().value();
				result = response.getBody();
			}
			
		}catch(HttpClientErrorException e){  
			status=e.getStatusCode().value();
			result =e.getResponseBodyAsString();
		} catch(HttpServerErrorException e){
			status=e.getStatusCode().value();
			result=e.getResponseBodyAsString();
			obj[1]=param;
		}catch(ResourceAccessException e) {
			if(e.getCause() instanceof SocketTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectException){
				obj[4]=ErrorConstant.ACCESS_REFUSED;
			}else{
				result= "fail";
			}

		}catch(RestClientException e) {
			result = "fail";
		}
		catch(Exception e){
			result = "fail";
		}
		return processorReturnData(obj, result, status,cls);
	}

	/**
	 * Issues an OAuth-signed GET with template expansion and returns the body converted for cls. A
	 * JSON list is mapped to beans by processorObject, and a null cls falls back to String.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, Object>  jsonRequest(String url,Class cls, Object... urlVariables) {
		Object[] obj= {"","","",0,"",""};   //0flag,1jsonObj,2url,3count,4errMsg
		String result = "";
		int status = 0;
		if(isNUll(cls)){
			cls=String.class;
		}
		try{
			
			
			
			if(url.lastIndexOf("?")!=-1){
				obj[2]=url.substring(0, url.lastIndexOf("?"));
			}else{
				obj[2]=url;
			}
			Log.d(TAG, dealWithUrl(url,urlVariables));
			HttpHeaders requestHeaders = new HttpHeaders(); 
			
			// The signature is computed over the expanded address, because the request goes to the
			// expanded URL rather than the template text; exchange performs the same expansion on
			// url and urlVariables.
			OAuthV1 accessToken =OAuthUtils.accessToken(dealWithUrl(url,urlVariables),HttpMethod.GET.toString()); 
			requestHeaders.setAuthorization(new HttpOAuthV1Authentication(accessToken)); 
			requestHeaders.setAccept(Collections.singletonList(new MediaType("application",
					"json"))); 

			RestTemplate restTemplate = new RestTemplate();
			HttpComponentsClientHttpRequestFactory simpleClient = new HttpComponentsClientHttpRequestFactory();
			simpleClient.setConnectTimeout(15000);
			simpleClient.setReadTimeout(15000);			
			restTemplate.setRequestFactory(simpleClient);
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			
			Log.d(TAG, "jsonRequest-connect:");
			// The timer goes into the static watch field, which watchOver reads back once the
			// response has been handled.
			watch=watchBegin("jsonRequest");
			ResponseEntity<String> responseEntity = restTemplate.exchange(
					url, HttpMethod.GET, new HttpEntity<Object>(requestHeaders),
					String.class,urlVariables);
			
			result = responseEntity.getBody();
		
			status=responseEntity.getStatusCode().value();
			Log.d(TAG, "jsonRequest-statusCode:"+status);
			
			watchOver(watch,"jsonRequest");
		}catch(HttpClientErrorException e){  
			status=e.getStatusCode().value();
			result =e.getResponseBodyAsString();
		} catch(HttpServerErrorException e){
			status=e.getStatusCode().value();
			result=e.getResponseBodyAsString();
		}catch(ResourceAccessException e) {
			if(e.getCause() instanceof SocketTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectException){
				obj[4]=ErrorConstant.ACCESS_REFUSED;
			}else{
				result= "fail";
			}


		}catch(RestClientException e) {
			result = "fail";
		}
		catch(Exception e){
			result = "fail";
		}

		return processorReturnData(obj, result, status,cls);
	}

	/**
	 * Fetches url with a plain Apache HttpClient GET, without an OAuth header, and decodes a 200
	 * body into a Bitmap. Any other status keeps the body text instead.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, Object> binaryRequest(String url) {
		Object[] obj = { "", "", "", 0, "", "" }; // 0flag,1jsonObj,2url,3count,4errMsg

		String result = "";
		Bitmap bitmap = null;
		int status = 0;
		Class cls=Bitmap.class;
		try {

			obj[2] = url;
			HttpClient hc = new DefaultHttpClient();
			// These are HttpClient's socket read timeout and connect timeout parameters, both in
			// milliseconds.
			hc.getParams().setIntParameter("http.socket.timeout", 15000);
			hc.getParams().setIntParameter("http.connection.timeout", 15000);

			
			HttpGet get = new HttpGet(url);
			get.addHeader("Content_Type", "application/json");
			watch=watchBegin("binaryRequest");
			HttpResponse rp = hc.execute(get);
			Log.d(TAG, "binaryRequest-statusCode"+rp.getStatusLine().getStatusCode());
			status=rp.getStatusLine().getStatusCode();


			// On 200, result stays empty, so processorReturnData takes its success branch and
			// places the Bitmap under both "bitmap" and "obj". If decodeStream returns null, "obj"
			// holds HANDLE_SUCCESS instead.
			if (status == HttpStatus.SC_OK) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds false, the pixels are fully decoded rather than only the
				// image size being read.
				options.inJustDecodeBounds = false;
				InputStream is = rp.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				Log.d(TimeWatch.TAG, "binaryRequest size:"+BitmapUtil.getBitmapSize(bitmap));
				
				obj[1] = bitmap;
				is.close();
			} else {
				result=EntityUtils.toString(rp.getEntity());
			}
			
			watchOver(watch,"binaryRequest");
			hc.getConnectionManager().closeExpiredConnections();
		} catch (ConnectTimeoutException e) {
			obj[0] = "fail";
			obj[1] = ErrorConstant.TIMEOUT;
			obj[4] = ErrorConstant.TIMEOUT;
		} catch (InterruptedIOException e) {
			obj[0] = "fail";
			obj[1] = ErrorConstant.TIMEOUT;
			obj[4] = ErrorConstant.TIMEOUT;
		} catch (ConnectException e) {
			// Unlike the timeout cases, this stores the marker in result. processorReturnData then
			// hands it to JsonHelper with status 0, and the outcome is a failure.
			result=ErrorConstant.ACCESS_REFUSED;
		} catch (IllegalStateException | IOException e) {
			result = "fail";
		} catch (Exception e) {
			result = "fail";
		}
		return processorReturnData(obj, result, status,cls);

	}
	
	
	/**
	 * Sends a POST, PUT or DELETE, with the verb chosen by a case-insensitive match on method. The
	 * OAuth signature is built for the same verb over the expanded URL, and the body comes back as
	 * a String.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, Object> pushRequest(String url,String method,
			Object param,Object... urlVariables){
		Object[] obj= {"","","",0,"",""};   //0flag,1jsonObj,2url,3count,4errMsg

		String result = "";
		int status = 0; 
		Class cls=String.class;
		try {

			obj[2]=url;
			HttpHeaders requestHeaders = new HttpHeaders();
			
			OAuthV1 accessToken =null;
				if(method.equalsIgnoreCase("post"))
					accessToken =OAuthUtils.accessToken(dealWithUrl(url,urlVariables),HttpMethod.POST.toString());
				if(method.equalsIgnoreCase("put"))
					accessToken=OAuthUtils.accessToken(dealWithUrl(url,urlVariables),HttpMethod.PUT.toString());
				if(method.equalsIgnoreCase("delete"))
					accessToken=OAuthUtils.accessToken(dealWithUrl(url,urlVariables),HttpMethod.DELETE.toString());
				
				
			requestHeaders.setAuthorization(new HttpOAuthV1Authentication(accessToken));
			requestHeaders.setContentType(MediaType.APPLICATION_JSON);
			requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "json"))); 
			HttpEntity<?> requestEntity  = new HttpEntity<Object>(requestHeaders);
			// The request body is built the same way as in loginByPwd: a HashMap goes as it is,
			// and other objects go through BeanUtil.
			if(param != null){
				obj[1]=param;
				if(param instanceof HashMap){
					requestEntity = new HttpEntity<Object>((Map) param, requestHeaders);
				}else{
					Map<String, Object> map = BeanUtil.javabeanToMapSingle(param);
					requestEntity = new HttpEntity<Object>(map, requestHeaders);
				}

			}else{
				obj[1]=processorUrlParams(url);
			}	
		    RestTemplate restTemplate = new RestTemplate();
		    HttpComponentsClientHttpRequestFactory simpleClient = new HttpComponentsClientHttpRequestFactory();
			simpleClient.setConnectTimeout(15000);
			simpleClient.setReadTimeout(15000);						
			restTemplate.setRequestFactory(simpleClient);
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			
			
			ResponseEntity<String> response =null;
			if(method.equalsIgnoreCase("post"))
					response = restTemplate.exchange(
							url, HttpMethod.POST, requestEntity,
							String.class,urlVariables);		
			else if(method.equalsIgnoreCase("put"))
				response = restTemplate.exchange(
						url, HttpMethod.PUT, requestEntity,
						String.class,urlVariables);
			else if(method.equalsIgnoreCase("delete")){
				// DELETE sends only the headers, so param is not transmitted, although obj[1]
				// still holds it as the payload.
				response = restTemplate.exchange(
						url, HttpMethod.DELETE,new HttpEntity<Object>(requestHeaders),
						String.class,urlVariables);
			}
			  
			// response is still null here when method matched none of the three verbs.
			if (response == null) {
				Log.d(TAG, "response is null.");
			}
			else {
				status = response.getStatusCode().value();
				result = response.getBody();
			}

		}catch(HttpClientErrorException e){  
			status=e.getStatusCode().value();
			result =e.getResponseBodyAsString();
		} catch(HttpServerErrorException e){
			status=e.getStatusCode().value();
			result=e.getResponseBodyAsString();
			obj[1]=param;
		}catch(ResourceAccessException e) {
			if(e.getCause() instanceof SocketTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectException){
				obj[4]=ErrorConstant.ACCESS_REFUSED;
			}else{
				result= "fail";
			}

		}catch(RestClientException e) {
			result = "fail";
		}
		catch(Exception e){
			result = "fail";
		}
		return processorReturnData(obj, result, status,cls);
	}

	
	
	/**
	 * POSTs a multipart form to url with 150-second timeouts. The form has one text part named
	 * "json" holding param serialized as JSON, plus one part for each readable file listed in
	 * filePaths, keyed by that entry's key.
	 */
	@SuppressWarnings("rawtypes")	
	public static HashMap<String, Object> postFormDataRequest( String url, Object param,
			Map<String,Object> filePaths,  Object... urlVariables) {
		Object[] obj = { "", "", "", 0, "", "" }; // 0flag,1jsonObj,2url,3count,4errMsg
		Class cls=String.class;
		String result = "";
		int status = 0;
		try{
			obj[2] = url;
			int length=0;
			MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
			obj[1]=param;
			JSONObject  json = new JSONObject();
			// A HashMap param is converted with mapToJsonObject, and any other object with
			// javabeanToJSON. The "json" part is built from that JSON text.
			if (param instanceof HashMap) {
				@SuppressWarnings("unchecked")
				Map<String, Object> paramMap = (Map) param;
				json =BeanUtil.mapToJsonObject(paramMap);
				
			}else {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap = BeanUtil.javabeanToMapSingle(param);
				json=BeanUtil.javabeanToJSON(param);
			}

			// A missing or unreadable file is skipped without a part. An exception on one entry is
			// logged and the loop moves on to the next entry.
			if(!isNUll(filePaths)){
				for (Map.Entry<String, Object> entry : filePaths.entrySet()) {
					try {
						File file=new File(entry.getValue().toString());
						Log.d(TAG, file.getAbsolutePath());
						FileSystemResource fileSystemResource = new FileSystemResource(file);
						if (fileSystemResource.exists()
								&& fileSystemResource.isReadable()) {
							formData.add(entry.getKey(),
									fileSystemResource);
							// length is the sum of the attached file sizes in bytes. Two files of
							// 1000 and 2500 bytes give 3500, and that value is then set as the
							// request Content-Length.
							length+=file.length();
						}
					}catch(Exception e) {
						Log.e(TAG, "try to get  file path exception:" +e.toString());
					}
				}
			}
			Log.d(TAG, "post by formData:"+json.toString());
			
			HttpHeaders header = new HttpHeaders(); 
			// The text/plain header makes the form converter write the JSON as a UTF-8 string part
			// rather than as a file.
			header.add("Content-Type", "text/plain;charset=UTF-8");
			HttpEntity<Object> jsonBody = new HttpEntity<Object>(
					json.toString(), header);
			
			formData.add("json", jsonBody);
			HttpHeaders requestHeaders = new HttpHeaders();
			
			OAuthV1 accessToken =OAuthUtils.accessToken(dealWithUrl(url,urlVariables),HttpMethod.POST.toString()); 
			requestHeaders.setAuthorization(new HttpOAuthV1Authentication(accessToken)); 
			requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
			
			requestHeaders.setContentLength(length);
			HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
					formData, requestHeaders);
			
			RestTemplate restTemplate = new RestTemplate(true);
			SimpleClientHttpRequestFactory factory=new SimpleClientHttpRequestFactory();
			factory.setBufferRequestBody(false);
			factory.setChunkSize(1024*512);
			factory.setReadTimeout(150000);
			factory.setConnectTimeout(150000);

			// This HttpComponents factory is the one installed on the template, so its 150-second
			// timeouts govern the upload.
			HttpComponentsClientHttpRequestFactory simpleClient = new HttpComponentsClientHttpRequestFactory();
			simpleClient.setConnectTimeout(150000);
			simpleClient.setReadTimeout(150000);						
			restTemplate.setRequestFactory(simpleClient);
			
			FormHttpMessageConverter converter = new FormHttpMessageConverter();

			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			// FormHttpMessageConverter writes the MultiValueMap as multipart/form-data, with one
			// part per entry.
			restTemplate.getMessageConverters().add(converter);
			Log.d(TAG, "postFormDataRequest-post formData begin :");
			watch=watchBegin("post by formData");
			ResponseEntity<String> response = restTemplate.exchange(url,
					HttpMethod.POST, requestEntity, String.class,urlVariables);
			status=response.getStatusCode().value();
			Log.d(TAG, "postFormDataRequest-statusCode:"+status);
			watchOver(watch,"postFormDataRequest");
			result = response.getBody();
			
		} catch (HttpClientErrorException e) {
			status = e.getStatusCode().value();
			result = e.getResponseBodyAsString();
		} catch (HttpServerErrorException e) {
			status = e.getStatusCode().value();
			result = e.getResponseBodyAsString();
		}catch(ResourceAccessException e) {
			if(e.getCause() instanceof SocketTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectTimeoutException){
				obj[4]=ErrorConstant.TIMEOUT;
			}else if(e.getCause() instanceof ConnectException){
				obj[4]=ErrorConstant.ACCESS_REFUSED;
			}else{
				result= "fail";
			}

		}catch(RestClientException e) {
			result = "fail";
		}
		catch(Exception e){
			result = "fail";
		}

		return processorReturnData(obj, result, status,cls);
	}
	
	/**
	 * Fills {placeholders} in order from urlVariables; for example, "/users/{id}" with 7 becomes
	 * "/users/7". Signing uses this expanded string.
	 */
	private static String dealWithUrl(String url,Object... urlVariables ){
		UriTemplate uriTemplate = new UriTemplate(url);
		URI expanded = uriTemplate.expand(urlVariables);
		return expanded.toString();
	}
	
	/**
	 * Parses a query string into a map of key to value. For "a?x=1&y=2", the first pass reads x=1,
	 * then rewrites the text to "x:1?y=2" so the next indexOf("=") finds y, and advances i by 4.
	 * The result is {x=1, y=2}. A url with no '?' is parsed from its first character, and a url
	 * with no '=' yields an empty map.
	 */
	private static Map<String,Object> processorUrlParams(String url){		 
		  Map<String,Object> params=new HashMap<String, Object>();
		  String newUrl=url.substring(url.indexOf("?")+1);
		  int i=0;
		  while(i<newUrl.length()&&newUrl.contains("=")){		 		  
			  String	key=newUrl.substring(i, newUrl.indexOf("="));
			  String value=newUrl.substring(newUrl.indexOf("=")+1);
			  if(value.contains("&")){
			  value =value.substring(0, value.indexOf("&"));	  
			  }
			  params.put(key, value);	 
			  newUrl=newUrl.replaceFirst("=", ":").replaceFirst("&", "?");
			  i+=key.length()+value.length()+2;	  
		  }
		return params;  
	  }
	
	/**
	 * Shapes a payload for the caller. null or "" becomes NO_DATA. A cls named Bitmap returns the
	 * payload unchanged, and a cls named String returns its toString(). An ArrayList payload is
	 * mapped to beans of cls, and anything else becomes a string. Classes are compared by simple
	 * name only.
	 */
	@SuppressWarnings("rawtypes")
	private static Object processorObject(Object t,Class cls) {
		List<?> listObj =null;
		if(isNUll(t)) 
		{
			t=ErrorConstant.NO_DATA;
		}else{
			if(!isNUll(cls)&&Bitmap.class.getSimpleName().equals(cls.getSimpleName())){
				// bitmaps are returned unchanged
			}else if(!isNUll(cls)&&"String".equals(cls.getSimpleName())){
				t=t.toString();
			}else if (ArrayList.class.getSimpleName()
					.equals(t.getClass().getSimpleName())) {
				listObj=BeanUtil.listofBean((List) t, cls);
				t=listObj;
			}else{
				t=t.toString();
			}

		}
		return t;
	}
	
	/**
	 * Builds the caller's map. An empty body with status 200..399 is a success, and an empty body
	 * with status below 199 or above 400 is a failure that reports obj[4]. All other cases go
	 * through JsonHelper. An empty body with status exactly 199 or 400 matches neither of the
	 * first two tests, so it also reaches the JSON branch.
	 */
	@SuppressWarnings("rawtypes")
	private static HashMap<String, Object>  processorReturnData(Object[] obj,String result,int statuscode,Class cls){
		HashMap<String, Object> returnResult = new HashMap<String, Object>(); 
		try {
						
			//非底层异常(没有返回任何信息+没有网络异常) 
			if (!StringUtil.hasText(result) && (statuscode > 199 && statuscode < 400))
			{				
				obj[0] = "success";
				returnResult.put("msg", obj[0]);
				returnResult.put("obj", ErrorConstant.HANDLE_SUCCESS);
				returnResult.put("data", ErrorConstant.HANDLE_SUCCESS);					
				returnResult.put("url", obj[2]);
				// A payload stored by the request method, such as a Bitmap or the parsed query
				// parameters, replaces the HANDLE_SUCCESS placeholders.
				if (!isNUll(obj[1])) {
					if(obj[1]  instanceof Bitmap){
						Object t1=processorObject(obj[1],cls);
						returnResult.put("bitmap",t1);
						returnResult.put("obj", t1);
						returnResult.put("url", obj[2]);
					}else{
						returnResult.put("data", obj[1]);
						returnResult.put("obj",obj[1]);
					}
				}
			} 
			else if(!StringUtil.hasText(result) && (statuscode < 199 || statuscode > 400) )
			{
				obj[0] = "fail";
				returnResult.put("msg", obj[0]);
				returnResult.put("fail_msg", ErrorConstant.HANDLE_FAIL);
				if(!isNUll(obj[4]))
					returnResult.put("fail_msg", obj[4]);
			}
			else {			
				// JsonHelper can throw JSONException on a body that is not valid JSON. That
				// exception lands in the catch at the end of this method.
				JsonHelper helper = new JsonHelper(result);			
				if (statuscode > 199 && statuscode < 400) {
					obj[3] = helper.getCount();
					List<Map<String, Object>> mapList = helper.getListMap();
					// A non-empty list from the body is a success. Otherwise dealWithError
					// decides: "success" means success, other text is a failure carrying that
					// text, and an empty answer is a failure with NO_DATA.
					if (mapList.size() > 0 ) {
						obj[0] = "success";
						obj[1] = mapList;
						returnResult.put("url", obj[2]);
					} else {
						String error = helper.dealWithError();   
						if("success".equals(error)){
							obj[0] = "success";
							obj[1] = ErrorConstant.HANDLE_SUCCESS;
						}else if(StringUtil.hasText(error)){
							obj[0] = "fail";
							obj[1] = error;
						}else{
							obj[0] = "fail";
							obj[1] = ErrorConstant.NO_DATA;
						}
					}

					returnResult.put("data", obj[1]);
					returnResult.put("count", obj[3]);
					returnResult.put("url", obj[2]);
					// The converted payload goes under "bitmap" if it is a Bitmap and under "obj"
					// otherwise, while "data" keeps the unconverted value.
					Object t1=processorObject(obj[1],cls);
					if(t1 instanceof Bitmap){
						returnResult.put("bitmap",t1);
					}else{
						returnResult.put("obj",t1);
					}

					returnResult.put("msg", obj[0]);
					if("fail".equals(obj[0].toString())){
						returnResult.put("fail_msg", obj[1]);
					}

				} else {//系统异常（如底服务器没开或者系统拒绝访问等）					
					// In this failure branch, a timeout or refused-connection marker from obj[4]
					// is used first. Error text from the server body overrides it, and HANDLE_FAIL
					// fills in when neither is present.
					obj[1]=null;
					if(!isNUll(obj[4])){
						obj[1] = obj[4];
					}		
					if (isNUll(obj[0])) {
						obj[0] = "fail";
						String errorMsg = helper.dealWithError();
						if(StringUtil.hasText(errorMsg)){
							obj[1] = errorMsg;
						}
						if(isNUll(obj[1])){
							obj[1]= ErrorConstant.HANDLE_FAIL;
						}
						returnResult.put("fail_msg", obj[1]);
						returnResult.put("msg", obj[0]);
					} else {
						// Reached when a request method had already set the flag, in which case
						// the generic failure text is reported.
						obj[1]= ErrorConstant.HANDLE_FAIL;
						returnResult.put("fail_msg", obj[1]);
						returnResult.put("msg", obj[0]);
					}
				}
			}
		} catch (JSONException e1) {
			// A body that is not JSON counts as success when the status is 200..399; for example,
			// a plain "OK" with status 200 yields msg "success". The same body with any other
			// status is reported as HANDLE_FAIL.
			if (statuscode > 199 && statuscode < 400 ){
				obj[0] = "success";
				obj[1] = ErrorConstant.HANDLE_SUCCESS;
				returnResult.put("obj", obj[1]);
				returnResult.put("data", obj[1]);
				returnResult.put("msg", obj[0]);
			}
			else{
				obj[0] = "fail";
				obj[1] = ErrorConstant.HANDLE_FAIL;
				returnResult.put("fail_msg", obj[1]);
				returnResult.put("msg", obj[0]);
			}

		}
		return returnResult;
	}
	
	/**
	 * Treats only null and "" as empty. 0, "fail" and any non-empty payload count as present.
	 */
	private static boolean isNUll(Object t){
		if(t==null||"".equals(t)){
		    return true;
		}else{
		  return false;
		}
	}
	
	/**
	 * A single static timer shared by every timed method. watchBegin assigns it, and watchOver
	 * receives it.
	 */
	private static TimeWatch watch;   
	/**
	 * Starts a TimeWatch and logs the value its time method reports in milliseconds, labelled with
	 * the request name.
	 */
	private static TimeWatch  watchBegin(String request){
		TimeWatch watch = TimeWatch.start();  

		 long mStart = watch.time(TimeUnit.MILLISECONDS);
		 Log.d(TimeWatch.TAG, request+"  begin time:"+mStart);
		 return watch;
	}
	/**
	 * Logs the value the given watch reports in milliseconds at the end of a request, labelled
	 * with the request name.
	 */
	private static  void watchOver(TimeWatch watch,String request){
		long mStop = watch.time(TimeUnit.MILLISECONDS);
		Log.d(TimeWatch.TAG, request+" over time:"+mStop);
	}
	
}
