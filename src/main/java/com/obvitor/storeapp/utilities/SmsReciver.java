/*
 * On any broadcast, scans the SMS inbox for a message from one fixed sender and cuts a
 * four-character code out of its body. The code is shown in a Toast and rebroadcast, limited to
 * this app's package, with action "broadCastMessage" and extra "message".
 */
package com.obvitor.storeapp.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

public class SmsReciver extends BroadcastReceiver  {

	/**
	 * Holds the most recently extracted code on this receiver instance.
	 */
	String body;
	@Override
	public void onReceive(Context context, Intent intent) {
	Uri  mSmsinboxQueryUri = Uri.parse("content://sms/inbox");
	Cursor  cursor = context.getContentResolver().query(
	        		mSmsinboxQueryUri,
	            new String[] { "_id", "thread_id", "address", "person", "date","body", "type" }, null, null, null);

	
	String[] columns = new String[] {"address", "person",      "date",      "body",     "type" };
	if( cursor.getCount() > 0 ) 
	{


	    while(cursor.moveToNext()) 
	    {
	    	
	    	// only the first message from the verification sender is used
	    	if (cursor.getString(cursor.getColumnIndex(columns[0])).equalsIgnoreCase("+9810000000000000"))
	    	{
		        body = cursor.getString(cursor.getColumnIndex(columns[3]));
		       // After the spaces and two fixed phrases are stripped, the first four remaining
		       // characters become the code. A shorter remainder makes substring throw.
		       body = body.replaceAll(" ", "");
		       body = body.replaceAll("\u0628\u0627\u0633\u0644\u0627\u0645\u0643\u062f\u0634\u0645\u0627", "");
		       body = body.replaceAll("\u0645\u06cc\u0628\u0627\u0634\u062f", "");
		       body = body.substring(0,4);
		       Toast.makeText(context, body, Toast.LENGTH_LONG).show();
		        
		        Intent intent2 = new Intent("broadCastMessage");
		        intent2.setPackage(context.getPackageName());
	            intent2.putExtra("message", body);
	            context.sendBroadcast(intent2);
	            break;

	    	}
	   }

	 }
	// Runs after the loop whether a match ended it through break or no row matched.
	cursor.close();
}
}
