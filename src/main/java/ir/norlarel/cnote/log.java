/*
 * A login screen. btnLog checks the email and password fields locally. If both pass, it starts a
 * background task that sends them as query parameters in an HTTP GET. OpenHttpConnection opens the
 * request, DownloadText reads the body as text, and DownloadTextTask runs that off the UI thread
 * and then shows toasts based on which digits appear in the reply. Every network or read failure
 * becomes an empty string. A reply containing "1" opens panel with email, password and the
 * remember flag.
 */
package ir.norlarel.cnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class log extends Activity {
	EditText email;
	EditText pass;
	/**
	 * Error flag: 0 means all checks passed, 1 means at least one failed. It is reset on each
	 * press.
	 */
	int khata = 0;
	CheckBox chk;
	/**
	 * Set to "yes" or "no" from the checkbox only after a reply containing "1".
	 */
	String remember="";
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.log);    
	        email = findViewById(R.id.editText1);
	        pass = findViewById(R.id.editText2);
	        chk = findViewById(R.id.checkBox1);
	    }
	  
	  public void btnLog(View v){
		  // Reset so that a failure on an earlier press does not block a corrected retry.
		  khata = 0;
		  if(!email.getText().toString().contains("@") || email.getText().toString().length() < 6){
			  khata = 1;
		 	 Toast.makeText(getBaseContext(), 
	                 "ایمیل صحیح نیست",Toast.LENGTH_LONG).show(); 
		  }      
		  if(pass.getText().toString().length() < 6){
			  khata = 1;
		 	 Toast.makeText(getBaseContext(), 
	                 "رمز عبور از شش کاراکتر کمتر است",Toast.LENGTH_LONG).show(); 
		  }
	        
		        if(khata == 0){
	        // Uri.encode percent-encodes each value, so a "+" or "&" in the email or password
	        // cannot break the query string. A new task object is made on each press because an
	        // AsyncTask instance can be executed only once.
	        new DownloadTextTask().execute("http://notebook.example/applogin.php?e="+Uri.encode(email.getText().toString())+"&p="+Uri.encode(pass.getText().toString()));    
	           
		        }
	  }

	    /**
	     * Returns the body stream only for HTTP 200. Any other status gives null, and a connection
	     * failure throws IOException.
	     */
	    private InputStream OpenHttpConnection(String urlString) 
	    throws IOException
	    {
	    InputStream in = null;
	    int response = -1;
	                
	    URL url = new URL(urlString); 
	    URLConnection conn = url.openConnection();
	                
	    // A URL with a non-HTTP scheme yields another connection type, which is rejected here.
	    if (!(conn instanceof HttpURLConnection))
	    	throw new IOException("Not an HTTP connection");
	    
	    try{
	    	HttpURLConnection httpConn = (HttpURLConnection) conn;
	    	httpConn.setAllowUserInteraction(false);
	    	httpConn.setInstanceFollowRedirects(true);
	    	httpConn.setRequestMethod("GET");
	    	httpConn.connect(); 
	    	response = httpConn.getResponseCode();                 
	    	if (response == HttpURLConnection.HTTP_OK) {
	    		in = httpConn.getInputStream();                                 
	    	}                     
	    }
	    catch (Exception ex)
	    {
	    	// Every failure, including one from getResponseCode, is rethrown as one generic
	    	// IOException, and the original cause is dropped.
	    	throw new IOException("Error connecting");            
	    }
	    return in;     
	    }
	    
	    private String DownloadText(String URL)
	    {
	        // Number of characters read per pass; a longer reply is built up over several reads.
	        int BUFFER_SIZE = 2000;
	        InputStream in = null;
	        try {
	            in = OpenHttpConnection(URL);
	        } catch (IOException e) {
	            return "";
	        }
	        // no stream when the server did not answer with HTTP 200
	        if (in == null) {
	            return "";
	        }
	       
	        // No charset is given, so the platform default decodes the bytes (UTF-8 on Android).
	        InputStreamReader isr = new InputStreamReader(in);
	        int charRead;
	        String str = "";
	        char[] inputBuffer = new char[BUFFER_SIZE];          
	        try {
	            // read returns -1 at end of stream, which ends the loop.
	            while ((charRead = isr.read(inputBuffer))>0)
	            {                    
	                //---convert the chars to a String---
	                String readString = 
	                    String.copyValueOf(inputBuffer, 0, charRead);                    
	                str += readString;
	                inputBuffer = new char[BUFFER_SIZE];
	            }
	            in.close();
	        } catch (IOException e) {
	            try { in.close(); } catch (IOException e2) {}
	            // Any text already read is discarded, so a mid-read failure looks the same as no
	            // connection.
	            return "";
	        } 
	        return str;     
	    }

	    private class DownloadTextTask extends AsyncTask<String, Void, String> {
	            @Override
	            protected String doInBackground(String... urls) {
	            // Runs on a worker thread, and only the first URL passed to execute is used.
	            return DownloadText(urls[0]);
	        }
	        @Override
	        protected void onPostExecute(String result) {  
	        	// The checks are independent ifs, not else-if. A reply of "10" contains both "1"
	        	// and "0", so it shows the wrong-credentials toast and the success toast and still
	        	// opens panel.
	        	if("".equalsIgnoreCase(result) || result.contains("2")){
	        		 Toast.makeText(getBaseContext(), 
	                         "ارتباط با سرور برقرار نشد",Toast.LENGTH_LONG).show(); 
	        	}
	        	if(result.contains("0")){
	        		 Toast.makeText(getBaseContext(), 
	                         "ایمیل یا رمز عبور اشتباه است",Toast.LENGTH_LONG).show(); 	        		
	        	}
	        	if(result.contains("1")){
	        		 Toast.makeText(getBaseContext(), 
	                         "با موفقیت وارد شدید",Toast.LENGTH_LONG).show(); 
	                 // The checkbox is read when the reply arrives, so a change made while the
	                 // request is pending counts.
	                 if(chk.isChecked()){
	                	 	remember="yes";
	             	 }else{
	             	 		remember="no";
	             	 }
	                 String[] logdata = new String[] { 
	           		     email.getText().toString(), 
	           		     pass.getText().toString(),           			
             			    remember};
                         	// log.this is needed because inside the inner task, this refers to the
                         	// task and not the activity.
                         	Intent next = new Intent(log.this, panel.class);
                         	next.putExtra("str1", logdata);
	           		startActivity(next);
	        	}
	        }   
	    }    
	    public void btnInfo(View v){
	    	info();
	           }
		 public void info(){        	
				 new AlertDialog.Builder(this)
	             .setIcon(android.R.drawable.ic_dialog_info)
	             .setTitle("درباره سی نوت")
	             .setMessage("سی نوت یک دفترچه آنلاین تحت وب می باشد که می توان با مراجعه به وبسایت\n" +
	    	 		"notebook.example\n" +
	    	 		"همیشه یادداشت های خود را به همراه داشت.\n" +
	    	 		"Ver: 2.0\n" +
	    	 		"By: devstudio.example")
	             .setPositiveButton("OK", new DialogInterface.OnClickListener() {

	                 public void onClick(DialogInterface dialog, int which) {

					  dialog.cancel();
	                 }
	             }).create().show();
			}		 
		 @Override
			public boolean onCreateOptionsMenu(Menu menu) {
				super.onCreateOptionsMenu(menu);
				CreateMenu(menu);
				return true;
			}
		  
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				return MenuChoice(item);
			}
			
			private void CreateMenu(Menu menu){
				
					// Id 0 is the value MenuChoice checks to open the about dialog.
					MenuItem mnu1 = menu.add(Menu.NONE, 0, Menu.NONE, "درباره");
					{
						mnu1.setAlphabeticShortcut('a');
						mnu1.setIcon(R.drawable.help);
						
					}
	
			}
			
			private boolean MenuChoice(MenuItem item){
				switch(item.getItemId()){
					case 0:
						info();
						return true;
	
					}
				return false;
			}
		 public void exit(View v){
		 // Closes only the login screen and returns to the activity beneath it.
		 super.finish();
		 }

}
