/*
 * Shows an alert screen about denied file access and, on the "gotoweb" message, asks the platform
 * to open a web page and then exits the application. Messages other than "gotoweb" return true, so
 * the frame handler passes them on to other frames.
 */
package ru.dordaria.kuix.frames;

import javax.microedition.io.ConnectionNotFoundException;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.util.frame.Frame;

public class FileSecurityExceptionFrame implements Frame {

	public FileSecurityExceptionFrame() {
		super();		
	}
	
	
	/* (non-Javadoc)
	 * @see org.kalmeo.util.frame.Frame#onMessage(java.lang.Object, java.lang.Object[])
	 */
	public boolean onMessage(Object code, Object[] datas) {
        if ("gotoweb".equals(code)) {
        	try {
				// A ConnectionNotFoundException from the platform request is swallowed, so the
				// exit below still runs.
				KuixMIDlet.getDefault().platformRequest("http://bookreader.example");
			} catch (ConnectionNotFoundException e) {}
            Kuix.callActionMethod(Kuix.parseMethod("!exit", null));
            return false;
		}
		return true;
	}
	
	
    /*-[ Initialization ]---------------------------------------------------------------------------*/
    

    /* (non-Javadoc)
     * @see org.kalmeo.util.frame.Frame#onAdded()
     */
    public void onAdded() {
    	// Any popup tagged "popupbox" is removed first, so it does not stay over the alert screen
    	// loaded next.
    	Kuix.getCanvas().getDesktop().removeAllPopupFromTag("popupbox");
    	
    	Kuix.loadScreen("file_security_exception_alert.xml", null).setCurrent();
    }

    /* (non-Javadoc)
     * @see org.kalmeo.util.frame.Frame#onRemoved()
     */
    public void onRemoved() {
    }

}
