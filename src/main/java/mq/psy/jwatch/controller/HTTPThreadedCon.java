/*
 * Runs one request to the servlet on its own thread and reports the outcome to a
 * HTTPThreadedConListener. run builds the URL from the host and port held by JWatchMidlet, the
 * service path, the action and any params. For exportDAT it posts the serialized FocalDataRecord;
 * for other actions it opens input and output streams on the URL and keeps them in fields. Errors
 * go to exceptionThrowed instead of being thrown, and processFinished is called before the
 * connection and streams are closed, so a listener can read dataInputStream inside that callback.
 */
package mq.psy.jwatch.controller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

import mq.psy.jwatch.http.HTTPCon;
import mq.psy.jwatch.http.HTTPThreadedConListener;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.view.JWatchMidlet;

public class HTTPThreadedCon extends Thread{
	
	public static final String ACTION = "?action=";
	public static final String ACTEXPORTDAT = "exportDAT";
	public static final String ACTIMPORTFMFNAMES = "importFMFNames";
	public static final String ACTIMPORTFMF = "importFMF";
	public static final String PROTOCOL = "http://";
	public static final String SERVICE_NAME = "/WebModuleJW/servletjw";
	
	public String action;
	public DataInputStream dataInputStream;
	public DataOutputStream dataOutputStream;
	public FocalDataRecord DAT;
	/**
	 * Optional extra query parts, each already in name=value form and appended after an '&'; set
	 * them before start, since run reads them once, e.g. {"fmf=a.fmf"} with importFMF gives
	 * ...?action=importFMF&fmf=a.fmf.
	 */
	public String [] params;
	public HttpConnection httpConn;
	public HTTPThreadedConListener listener;
	
	/**
	 * DAT stays null here, so this form suits only the import actions; exportDAT writes DAT.
	 */
	public HTTPThreadedCon(String action, HTTPThreadedConListener listener){
		this.action = action;
		this.listener = listener;
	}
	
	public HTTPThreadedCon(String action, FocalDataRecord DAT, HTTPThreadedConListener listener){
		this.action = action;
		this.DAT = DAT;
		this.listener = listener;
	}
	
	
	public void run(){
		String completeUrl = new StringBuffer(PROTOCOL)
				.append(JWatchMidlet._hostIP.getString()).append(":")
				.append(JWatchMidlet._hostPort.getString()).append(
						SERVICE_NAME).append(ACTION).append(action).toString();
		// Add optional params if required
		if (params != null) {
			StringBuffer strParams = new StringBuffer();
			for (int i = 0; i < params.length; i++) {
				strParams.append(new StringBuffer("&").append(params[i])
						.toString());
			}
			completeUrl = new StringBuffer(completeUrl).append(
					strParams.toString()).toString();
		}
		// send to servlet

		if (action.equals(HTTPThreadedCon.ACTEXPORTDAT)) {
			DataOutputStream tempDAT;
			try {
				httpConn = HTTPCon.connect(completeUrl);
			} catch (IOException e2) {
				// Failures go to the listener instead of being thrown. run skips the sending step
				// and carries on to processFinished.
				listener.exceptionThrowed(this,e2);
			}
			if (httpConn != null) try {
				tempDAT = new DataOutputStream(httpConn
						.openOutputStream());
				DAT.writeObject(tempDAT);
				tempDAT.flush();
				tempDAT.close();
				// The POST is only sent once its response is asked for.
				httpConn.getResponseCode();
			} catch (IOException e) {
				listener.exceptionThrowed(this,e);
			}			
		} else {
			try {
				// Both directions are opened on the same URL and kept in fields so the listener
				// can reach them in processFinished.
				dataInputStream = HTTPCon.openInputStream(completeUrl);
				dataOutputStream = HTTPCon
						.openOutputStream(completeUrl);
			} catch (IOException e1) {
				listener.exceptionThrowed(this,e1);
			}

		}		
		if(listener != null)
			this.listener.processFinished(this, action);
		//clean up
		if(this.httpConn != null)
			HTTPCon.close(httpConn);		
		if(this.dataInputStream != null)
			try{
				this.dataInputStream.close();
			}
			catch(IOException e){
				listener.exceptionThrowed(this,e);
			}
		if(this.dataOutputStream != null)
			try{
				this.dataOutputStream.close();
			}
			catch(IOException e){
				listener.exceptionThrowed(this,e);
			}		
		System.out.println("done!");		
	}	
}
