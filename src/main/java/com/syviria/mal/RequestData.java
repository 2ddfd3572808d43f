/*
 * Checks whether the device has a connected network and asks a SOAP web service for a validation
 * result. getAccessTime builds a PartnerValidation request from the app id and bundle identifier,
 * sends it over HTTP with a 15-second timeout and returns the reply's PartnerValidationResult as
 * text, or null when the call fails. The two static methods share only the endpoint constants and
 * do not call each other.
 */
package com.syviria.mal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class RequestData {
	private static final String myURL = "http://www.validation-service.example:2630/Validation.asmx";// 验证域名
	private static final String myNAMESPACE = "http://tempuri.org/";// webservice命名空间
	/**
	 * Milliseconds: 15*1000 = 15000, handed to the HTTP transport as its timeout.
	 */
	private static final int networkOutdate = 15*1000;// 网络连接超时时间
	
	/*
	 * 检测手机网络是否可用
	 */

	public static boolean checkNetwork(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return false;
		} else {
			// Returns true as soon as any network reports CONNECTED; no manager, a null array or
			// an empty one all give false.
			NetworkInfo[] info = conMan.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	 /*
	 * 查询当前到期时间
	 */

	public static String getAccessTime(String appid, String appilicationname) {
		    String result = null;
		    String mySOAP_ACTION = "http://tempuri.org/PartnerValidation";// 命名空间+方法名
			String myMETHOD_NAME = "PartnerValidation";// 方法名
			
			SoapObject request = new SoapObject(myNAMESPACE, myMETHOD_NAME);// 设置第一个参数为命名空间，第二个参数为方法名
			request.addProperty("AppID", appid);// 添加方法属性和属性值
			request.addProperty("BundleIdentifier", appilicationname);
			SoapSerializationEnvelope myEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);// 创建对象，设置soap版本
			myEnvelope.dotNet = false;// 是否为net写的webservice
			myEnvelope.bodyOut = request;
			myEnvelope.setOutputSoapObject(request);
			myEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			AndroidHttpTransport aht = new AndroidHttpTransport(myURL, networkOutdate);// 设置服务器地址（不带方法名）和网络超时时长
			// On IOException or XmlPullParserException the trace is printed and result stays null,
			// so callers must handle a null return.
			try {
				aht.call(mySOAP_ACTION, myEnvelope);
				SoapObject sb = (SoapObject) myEnvelope.bodyIn;
				Object object = sb.getProperty("PartnerValidationResult");
				// If the property value is null, String.valueOf yields the text "null", not a null
				// reference.
				result = String.valueOf(object);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		return result;
	}

	

}
