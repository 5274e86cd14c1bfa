/*
 * Shows the signed-in account's note in an editor and keeps it in step with a web service. On
 * start, the credentials in the launching intent's "str1" array are copied into shared
 * preferences, and the note is fetched by GET. The save button posts the editor text back on a
 * worker thread. DownloadTextTask runs DownloadText and OpenHttpConnection off the UI thread and
 * gets an empty string for any failure, which onPostExecute turns into an exit dialog. The save
 * result travels through the shared natijeye_save field to mUpdateResults, which shows it and then
 * resets it.
 */
package ir.norlarel.cnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class panel extends Activity {
	byte[] data;
	EditText editor;
	TextView tv;
	/**
	 * Holds the email at index 0, the password at 1 and a flag at 2, as taken from the intent;
	 * every request reads its credentials from here.
	 */
	String[] logdata2;
	int oneRefresh=0;
	/**
	 * Message shown after a save; it starts as the connection-failure text, and saveNote replaces
	 * it only when a reply arrives, so a failed request leaves this default in place.
	 */
	String natijeye_save="ارتباط با سرور برقرار نشد";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.panel);
        editor = findViewById(R.id.editText1);
    	tv = findViewById(R.id.textView1);
        // Expects the launching intent to carry a "str1" array of at least three elements; the
        // reads below index 0 to 2.
        logdata2=getIntent().getExtras().getStringArray("str1");
        
        // Writes to the same preferences file that sout later overwrites, so the account stays
        // remembered until signing out.
        SharedPreferences appPrefs = getSharedPreferences("ir.norlarel.cnote_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putString("email", logdata2[0]);
        prefsEditor.putString("pass", logdata2[1]);
        prefsEditor.putString("editTextPref", logdata2[2]);
        prefsEditor.commit();

        
        // A new activity instance starts with oneRefresh at 0, so the first fetch runs here, and
        // the flag is set to 1 before it starts.
        if (oneRefresh==0){
        oneRefresh=1;
	    // Credentials are URL-encoded into the query so characters such as @ or & in them do not
	    // break the parameters apart.
	    new DownloadTextTask().execute("http://notebook.example/apprefresh.php?e="+Uri.encode(logdata2[0])+"&p="+Uri.encode(logdata2[1]));}
        tv.setText(logdata2[0]);
    }
        
    //save
    protected void saveNote(String mUsername, String mPassword, String txt) {
    
    	// Create data variable for sent values to server  
 	   String data = "e=" + Uri.encode(mUsername) + "&p=" + Uri.encode(mPassword) + "&txt=" + Uri.encode(txt.replace("&", "¿").replace("+", "¡"));
    	// Before encoding, & and + in the note were swapped for ¿ and ¡, and onPostExecute swaps
    	// them back on download. The method blocks until the whole reply is read, then sets
    	// natijeye_save from it.
    	OutputStreamWriter wr;
	      URL url;
    	HttpURLConnection conn = null;
    	{
			try {
				 url = new URL("http://notebook.example/appsave.php");
				 conn = (HttpURLConnection) url.openConnection();
		    	 conn.setDoOutput(true);
		    	 conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		    	 conn.setRequestMethod("POST");
		    	 wr= new OutputStreamWriter(conn.getOutputStream());
			} catch (IOException e) {
				// If the connection or its output stream cannot be opened, natijeye_save is left
				// unchanged, so the caller shows the default failure text.
				return;
			}
	         
	      }
	         try {
	        	
	        	// Write data
				wr.write(data);
				
				// Send the data
				wr.flush();
	        	// Closing the writer ends the request body before getInputStream reads the reply.
	        	wr.close();
	        	InputStreamReader isr2 = new InputStreamReader(conn.getInputStream());
		        BufferedReader rd2 = new BufferedReader(isr2);
		        StringBuilder sb2 = new StringBuilder();
		        String line2 = null;
		        while ((line2 = rd2.readLine()) != null) {
		         sb2.append(line2 + "\n");
		        }
		        String answer = sb2.toString();
		        // The checks run in the order 2, 1, 0, and each match overwrites the one before,
		        // so the last match wins; a reply of "10" ends with the message for 0, not the one
		        // for 1.
		        if (answer.contains("2"))
		        	natijeye_save="مشکل دیتا بیس سمت سرور";

		        if (answer.contains("1"))
		        	natijeye_save="با موفقیت ذخیره شد";

		        if (answer.contains("0"))
		        	natijeye_save="حافظه اکانت شما پر شده است";
		        
		        isr2.close();
		        rd2.close();
	        } catch (IOException e) {
	        	// A failure while writing or reading keeps the current message and only releases
	        	// the connection.
	        	conn.disconnect();
	        }
    }
    
  //save
    public void btnSave(View v){
 	       // The indeterminate progress dialog stays up until the worker thread finishes saving.
 	       final ProgressDialog dialog = ProgressDialog.show(this, "منتظر باشید", "در حال ذخیره...", true);
 	       new Thread(new Runnable() {
 	        public void run() {
 	          
 	         // saveNote blocks on network I/O, so it runs on this worker thread.
 	         saveNote(logdata2[0], logdata2[1], editor.getText().toString());
 	         dialog.dismiss();
 	         // The toast has to be shown from the UI thread, so the result runnable is posted
 	         // through mHandler, which was bound to the main looper when the activity's fields
 	         // were initialised.
 	         mHandler.post(mUpdateResults);
 	         
 	       }
 	      }).start();
 	}
    
    //Refresh
    public void btnRfrsh(View v){
	    // Same fetch as in onCreate, but to a second refresh endpoint; its result replaces the
	    // editor contents.
	    new DownloadTextTask().execute("http://notebook.example/apprefresh2.php?e="+Uri.encode(logdata2[0])+"&p="+Uri.encode(logdata2[1]));
 	}
    
  //open connection
	private InputStream OpenHttpConnection(String urlString) 
			throws IOException {
		// Stays null when the status is not 200, so callers get null instead of an exception for
		// error replies.
		InputStream in = null;						
		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)) 			
					throw new IOException("Not an HTTP connection");
		
		// Any failure while connecting or reading the status is rethrown as a plain IOException.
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
		return in;
	}
	
	
	//download text & return String
	private String DownloadText(String URL){
		// Returns the whole body, or "" when opening fails, the status is not 200 or reading
		// fails; callers cannot tell these cases from an empty body.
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
				// Reads at most 2000 characters per pass until read returns -1; a 4500-character
				// body can take passes of 2000, 2000 and 500.
				while ((charRead = isr.read(inputBuffer))>0)
				{                    
					String readString = String.copyValueOf(inputBuffer, 0, charRead);                    
					str += readString;
					inputBuffer = new char[BUFFER_SIZE];
				}
				in.close();
		} catch (IOException e) {
				// A read error throws away any partial text, so the caller sees the same empty
				// result as a failed connection.
				str ="";
				try { in.close(); } catch (IOException e2) {}
			}    

	   return str;
	}
	
	//download the note and show it in the editor
	private class DownloadTextTask extends AsyncTask<String, Void, String> {
	    @Override
		protected String doInBackground(String... urls) {
	      return DownloadText(urls[0]);
	    }
	    @Override
		protected void onPostExecute(String result) {
	    	// An empty result counts as no connection, and notConnect offers only an exit button.
	    	if (("").equalsIgnoreCase(result)){
	    		notConnect();
	    	}
	    	else{
	    		// Reverses the character swap that saveNote makes before uploading.
	    		result = result.replace("¿", "&");
	    		result = result.replace("¡", "+");
	    		editor.setText(result);
            
            SharedPreferences appPrefs = getSharedPreferences("ir.norlarel.cnote_preferences", Context.MODE_PRIVATE);
	       	SharedPreferences.Editor prefsEditor = appPrefs.edit();
            // Text waiting under "myText" is appended on its own line. The key is then cleared so
            // the text is added only once, and the merged note is saved back at once.
            if (!("").equalsIgnoreCase(appPrefs.getString("myText", ""))){
            	editor.append("\n"+appPrefs.getString("myText", ""));
            	prefsEditor.putString("myText", "");
	           	prefsEditor.commit();
            	
            	
	         saveNote(logdata2[0], logdata2[1], editor.getText().toString());
	         // This save shows no toast, so the message is reset here to keep a later btnSave from
	         // reporting this save's result.
	         natijeye_save="ارتباط با سرور برقرار نشد";
            }
	    	}
	    }
	  }

	
    
    
    
    // Need handler for callbacks to the UI thread
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
     public void run() {
         Toast.makeText(getBaseContext(),natijeye_save, Toast.LENGTH_LONG).show();
         // Resets the message so the next save reports failure unless a new reply overwrites it.
         natijeye_save="ارتباط با سرور برقرار نشد";
     }
    };
    
    public void notConnect(){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setIcon(android.R.drawable.ic_dialog_info)
        .setTitle("خطا در اتصال به سرور")
        .setMessage("ارتباط با سرور سی نت برقرار نشد. اتصال اینترنت خود را بررسی کنید. همچنین ممکن است مشکل از شلوغی سرور باشد.")
        .setPositiveButton("خروج از برنامه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            	// The only choice after a failed download is to finish the activity.
            	exit2();
            }
        })
        .create().show();
    }
    
    
    //info
    public void btnInfo(View v){
    	info();
 	}
    /**
     * Shared by btnInfo and the options-menu item with id 0.
     */
    public void info(){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setIcon(android.R.drawable.ic_dialog_info)
        .setTitle("درباره سی نوت")
        .setMessage("سی نوت یک دفترچه آنلاین تحت وب می باشد که می توان با مراجعه به وبسایت\nnotebook.example\nهمیشه یادداشت های خود را به همراه داشت.\nVer: 2.2\nBy: devstudio.example")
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
 		  // Any other item id is reported as not handled.
 		  return false;
 		}
 	
 //the account menu
    public void account(View v){
    	// Id 0 is built by onCreateDialog into the sign-out confirmation.
    	showDialog(0);
 	} 
    
    @Override
	protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
    {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_info);
    builder.setTitle("خروج از حساب");
    // The positive button is the cancel choice and only closes the dialog; the negative button
    // signs out.
    builder.setPositiveButton("لغو", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int wichButton) {   
    		
    	}
    });
    builder.setNegativeButton("خروج از حساب", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int wichButton) {
    	sout();
    		}
    });
    builder.setMessage("آیا می خواهید از حساب کاربری خود خارج شوید؟\nاطلاعات شما در سرور ذخیره شده و پاک نمی شود");
    dialog = builder.create();
    }
    break;
    	default:
    	break;
    	}
    	// Returns null for any id other than 0.
    	return dialog;
    	}
    
    //sign out
    public void sout(){
       SharedPreferences appPrefs = getSharedPreferences("ir.norlarel.cnote_preferences", Context.MODE_PRIVATE);
       SharedPreferences.Editor prefsEditor = appPrefs.edit();
       // The saved credentials are overwritten with a single space and the flag with "no", not
       // removed.
       prefsEditor.putString("email", " ");
       prefsEditor.putString("pass", " ");
       prefsEditor.putString("editTextPref", "no");
       prefsEditor.commit();
       
       Toast.makeText(this.getBaseContext(),"با موفقیت خارج شدید" , Toast.LENGTH_SHORT).show();
       Intent i0=new Intent(this,CnoteActivity.class);
            // Opens CnoteActivity without finishing this activity.
            startActivity(i0);
    }

    //Close
    public void exit(View v){
    	// Called from a layout button; exit2 does the same for the failure dialog.
    	super.finish();
    }
    public void exit2(){
    	super.finish();
    }
}
