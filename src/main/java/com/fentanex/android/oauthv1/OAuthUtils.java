/*
 * Builds OAuth 1.0 HMAC-SHA1 signed parameter strings for a request and wraps them in an OAuthV1
 * for the current user. getOauthParams collects the URL's query pairs into the caller's list,
 * sorts them, and builds the signature base string from the method, the normalized URL and the
 * sorted pairs. It then signs that base with the consumer and token secrets and appends
 * oauth_signature. accessToken reads the stored tokens and puts the comma-joined result on the
 * OAuthV1 as its authorization header.
 */
package com.fentanex.android.oauthv1;

import android.content.Context;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.util.BeanUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OAuthUtils {
	private static final String TAG = OAuthUtils.class.getName(); 
	
	public static OAuthV1 accessToken(String requestURL, String HTTPMethod) {
		// The preferences file to read is named by the "current_user" entry of the "configuration"
		// preferences, falling back to the literal "current_user" when that entry is absent.
		Map<String, Object> map = BeanUtil.sharedPreferencesToMap(FentanexApplication
				.getInstance().getSharedPreferences("configuration", Context.MODE_PRIVATE)
				.getString("current_user", "current_user"),
				Context.MODE_PRIVATE);
		String accessToken = (String) map.get("accessToken");
		String accessTokenSecret = (String) map.get("accessTokenSecret");

		OAuthV1 oAuth = new OAuthV1("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
		oAuth.setOauthToken(accessToken);
		oAuth.setOauthTokenSecret(accessTokenSecret);
		
		// getTokenParams() is passed as the list to sign, so the URL's query pairs are added to it
		// and it is sorted in place.
		String oauthParams = OAuthUtils.getOauthParamsForHeader(requestURL, HTTPMethod, oAuth
				.getOauthConsumerSecret(), oAuth.getOauthTokenSecret(), oAuth.getTokenParams());
		oAuth.setAuthorizationHeader(oauthParams);

		return oAuth;
	}
	
	public static String getOauthParams(String requestURL, String HTTPMethod,
			String consumerSecret, String tokenSecret,
			List<NameValuePair> queryParams) {
		URL url = null;
		try {
			url = new URL(requestURL);
			String queryStr = url.getQuery();
			if(queryStr != null) {
				// Pairs without '=' get an empty value, and values are URL-decoded so they are not
				// encoded twice later; for example "q=a%20b&flag" gives q="a b" and flag="".
				String[] queryArr = queryStr.split("&");
				for(String item : queryArr) {
					String[] qArr = item.split("=", 2);
					queryParams.add(new BasicNameValuePair(qArr[0], qArr.length > 1 ? URLDecoder.decode(qArr[1], "UTF-8") : ""));
				}
			}
		} catch (MalformedURLException | UnsupportedEncodingException e) {
			System.err.println("URL parse error:" + e.getLocalizedMessage());
		}

		// Orders by name, then by value for equal names, so "b=2&a=1&a=0" sorts to a=0, a=1, b=2.
		Comparator<NameValuePair> comparator = new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair p1, NameValuePair p2) {
				int result = p1.getName().compareTo(p2.getName());
				if (result == 0) {
					result = p1.getValue().compareTo(p2.getValue());
				}
				return result;
			}
		};

		Collections.sort(queryParams, comparator);
		// The same sorted list feeds both the returned string and the signature base, and the
		// signature is appended last without being part of what it signs.
		String queryString = getQueryString(queryParams);
		String signature = generateSignature(url, consumerSecret,
				tokenSecret, HTTPMethod, queryParams);
		queryString += "&" + "oauth_signature" + "=";
		queryString += paramEncode(signature);
		
		return queryString;
	}
	
	public static String getOauthParamsForHeader(String requestURL, String HTTPMethod,
			String consumerSecret, String tokenSecret,
			List<NameValuePair> queryParams) {
		
		String queryString = getOauthParams(requestURL, HTTPMethod, consumerSecret, tokenSecret, queryParams);
		// Values are percent-encoded, so any '&' left is a separator and becomes the comma the
		// header format uses.
		return queryString.replaceAll("&", ",");
	}

	private static String generateSignature(URL url, String consumerSecret,
			String accessTokenSecret, String HTTPMethod,
			List<NameValuePair> queryParams) {
		String base = generateSignatureBase(url, HTTPMethod, queryParams);
		return generateSignature(base, consumerSecret, accessTokenSecret);
	}

	private static String generateSignatureBase(URL url, String HTTPMethod,
			List<NameValuePair> queryParams) {
		return HTTPMethod.toUpperCase() + "&" + paramEncode(getNormalizedUrl(url))
				+ "&" + paramEncode(getQueryString(queryParams));

	}

	private static String getNormalizedUrl(URL url) {
		String s = null;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(url.getProtocol());
			buf.append("://");
			buf.append(url.getHost());

			// An explicit port is kept even when it is the default one, and the query string is
			// dropped because its pairs are already in the parameter list. Any exception yields
			// null.
			if ((url.getProtocol().equals("http") || url.getProtocol().equals(
					"https"))
					&& url.getPort() != -1) {
				buf.append(":");
				buf.append(url.getPort());
			}
			buf.append(url.getPath());
			s = buf.toString();
		} catch (Exception e) {
		}
		return s;
	}

	private static String generateSignature(String base, String consumerSecret,
			String accessTokenSecret) {
		String s = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// accessTokenSecret comes nil in get access token step
			String signingKey = paramEncode(consumerSecret)
					+ "&"
					+ (accessTokenSecret == null ? ""
							: paramEncode(accessTokenSecret));
			SecretKeySpec spec = new SecretKeySpec(signingKey.getBytes(),
					"HmacSHA1");
			mac.init(spec);
			byte[] bytes = mac.doFinal(base.getBytes());
			s = new String(Base64Encoder.encode(bytes));
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Joins the parameters as name=encodedValue pairs separated by '&'.
	 */
	public static String getQueryString(List<NameValuePair> queryParams) {
		StringBuilder queryString = new StringBuilder();
		for (NameValuePair param : queryParams) {
			queryString.append('&');
			// Only values are percent-encoded; names are written as they are. The leading '&' from
			// the first pair is cut off at the end.
			queryString.append(param.getName());
			queryString.append('=');
			queryString.append(paramEncode(param.getValue()));
		}

		return queryString.toString().substring(1);
	}

	public static boolean hasValue(String str) {
		return ((str != null) && (!"".equals(str)));
	}

	public static String paramEncode(String paramDecString) {
		String paramEncStr = "";

		if (!hasValue(paramDecString)) {
			paramEncStr = "";
		} else {
			try {
				// URLEncoder does form encoding, so '+' becomes %20, '*' becomes %2A and %7E goes
				// back to '~'; for example "a b*~" becomes "a%20b%2A~". A null or empty input
				// gives "".
				paramEncStr = URLEncoder.encode(paramDecString, "UTF-8")
						.replace("+", "%20").replace("*", "%2A").replace("%7E",
								"~").replace("#", "%23");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return paramEncStr;
	}

}
