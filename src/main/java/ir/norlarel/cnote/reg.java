/*
 * Registration screen that checks the entered email and both password fields locally, then sends a
 * sign-up request as a GET query through DownloadTextTask. DownloadText and OpenHttpConnection
 * fetch the reply off the UI thread and give an empty string for any failure. onPostExecute turns
 * digits found in the reply into toasts. On success it opens panel with the email, the password
 * and "yes" as the "str1" array that panel expects.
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
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class reg extends Activity {
	EditText email, pass, pass2;
	/**
	 * Set to 1 when any check in the current btnReg call fails; a request is sent only while it
	 * stays 0.
	 */
	int khata=0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.reg);
        email = findViewById(R.id.editText1);
    	pass = findViewById(R.id.editText2);
    	pass2 = findViewById(R.id.editText3);
    }
    
  //register
    public void btnReg(View v){
    	// Reset on every press so an earlier failure does not block a corrected form.
    	khata=0;
    	if (!email.getText().toString().contains("@") || email.getText().toString().length()<6){
    		khata=1;
    		Toast.makeText(this.getBaseContext(),"ایمیل صحیح نیست" , Toast.LENGTH_LONG).show();
    	}
    	if (!pass.getText().toString().equals(pass2.getText().toString())){
    		khata=1;
    		Toast.makeText(this.getBaseContext(),"رمز عبور و تکرار آن یکسان نیست" , Toast.LENGTH_LONG).show();
    	}
    	// Checks length separately, because two equal short passwords pass the match check above.
    	if (pass.getText().toString().length()<6 || pass2.getText().toString().length()<6){
    		khata=1;
    		Toast.makeText(this.getBaseContext(),"رمز عبور از شش کاراکتر کمتر است" , Toast.LENGTH_LONG).show();
    	}
    	if (khata==0){
			// Both values are URL-encoded into the query string.
			new DownloadTextTask().execute("http://notebook.example/appsign.php?e="+Uri.encode(email.getText().toString())+"&p="+Uri.encode(pass.getText().toString()));}    	
 	}
    
  //open connection
	private InputStream OpenHttpConnection(String urlString) 
			throws IOException {
		InputStream in = null;						
		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)) 			
					throw new IOException("Not an HTTP connection");
		
		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
			int response = httpConn.getResponseCode();				
			if (response == HttpURLConnection.HTTP_OK) {				
				in = httpConn.getInputStream();			
			}											
	    }
		catch (Exception ex){throw new IOException("Error connecting");			
		}					
		// Stays null unless the status is 200, and DownloadText treats null as an empty reply.
		return in;
	}
	
	
	//download text & return String
	private String DownloadText(String URL){
		// Returns "" when opening fails, the status is not 200 or reading fails.
		String str= "";
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		try {
				in = OpenHttpConnection(URL);
		} catch (IOException e) {
				return str;
		}
		// no stream when the server did not answer with 200
		if (in == null)
				return str;
		InputStreamReader isr = new InputStreamReader(in);
		str = "";
	    char[] inputBuffer = new char[BUFFER_SIZE];        
	   
	    int charRead;
	    try {
				// Reads at most 2000 characters per pass and appends them until read returns -1.
				while ((charRead = isr.read(inputBuffer))>0)
				{                    
					String readString = String.copyValueOf(inputBuffer, 0, charRead);                    
					str += readString;
					inputBuffer = new char[BUFFER_SIZE];
				}
				in.close();
		} catch (IOException e) {
				// A read error throws away partial text, so it is handled like a failed
				// connection.
				str ="";
				try { in.close(); } catch (IOException e2) {}
			}    

	   return str;
	}
	
	//send the sign-up request and handle the answer
	private class DownloadTextTask extends AsyncTask<String, Void, String> {
	    @Override
		protected String doInBackground(String... urls) {
	      return DownloadText(urls[0]);
	    }
	    @Override
		protected void onPostExecute(String result) {
	    	
	      // The three checks are independent: an empty reply or a "2" shows the connection toast,
	      // and a reply such as "10" shows both the duplicate-email and the success toasts and
	      // still opens panel.
	      if (("").equalsIgnoreCase(result) || result.contains("2")){
	      	Toast.makeText(getBaseContext(),"ارتباط با سرور برقرار نشد", Toast.LENGTH_LONG).show();
	      }
	      if (result.contains("0")){
	    	  Toast.makeText(getBaseContext(),"ایمیل تکراری است", Toast.LENGTH_LONG).show();
	      }
	      if (result.contains("1")){
	    	  Toast.makeText(getBaseContext(),"ثبت نام با موفقیت انجام شد", Toast.LENGTH_LONG).show();
	    	  
	    	  Toast.makeText(getBaseContext(),"با موفقیت وارد شدید", Toast.LENGTH_LONG).show();

	          // The order must match panel's reads: email at 0, password at 1, and the flag at 2,
	          // which panel stores under editTextPref.
	          String[] logdata={email.getText().toString(), pass.getText().toString(), "yes"};
        	  Intent i0=new Intent(reg.this,panel.class);
        	  i0.putExtra("str1", logdata);
        	  // This activity is not finished, so it stays below panel on the back stack.
        	  startActivity(i0);
	      }
	    }
	  }
    
    
    
//info
  public void btnInfo(View v){
	info();
 }
 public void info(){
	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	dialog.setIcon(android.R.drawable.ic_dialog_info)
    .setTitle("درباره سی نوت")
    .setMessage("سی نوت یک دفترچه آنلاین تحت وب می باشد که می توان با مراجعه به وبسایت\nnotebook.example\nهمیشه یادداشت های خود را به همراه داشت.\nVer: 2.0\nBy: devstudio.example")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	dialog.cancel();
        }
    }).create().show();
}
      
//menu
@Override
public boolean onCreateOptionsMenu (Menu menu){
  super.onCreateOptionsMenu(menu);
  CreateMenu(menu);
  return true;
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item){
  return MenuChoice(item); 
 }
	
	private void CreateMenu(Menu menu){
	  // Item id 0 is the value MenuChoice checks for.
	  MenuItem mnu1 = menu.add(Menu.NONE, 0, Menu.NONE, "درباره");
	  {
	   		mnu1.setAlphabeticShortcut('a');
	   		mnu1.setIcon(R.drawable.help);
		  }
		}
                                
	private boolean MenuChoice(MenuItem item){
		switch (item.getItemId()){
			case 0:
	   			info();
	   			return true;
		  	}
		  return false;
		}
   

 
 
                 //Close
 public void exit(View v){
 	// Closes the registration screen.
 	super.finish();
 }
}
