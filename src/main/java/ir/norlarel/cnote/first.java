/*
 * A local note screen. On creation it first reads an auto-login flag from the app's preferences
 * file; when the flag is set, it opens panel with the stored email and password. Either way, it
 * then loads the saved note text into the editor. The save button writes the editor text back to
 * the same file under the same key. The account button does the same save and then opens
 * CnoteActivity. Every method here uses the one preferences file name, with the keys editTextPref,
 * email, pass and myText.
 */
package ir.norlarel.cnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

public class first extends Activity {
	/**
	 * Set in onCreate before loadData runs, because loadData writes into it.
	 */
	EditText editor;
	String[] logdata2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        editor = findViewById(R.id.editText1); 
        // startActivity does not stop this method, so loadData still fills the editor even when
        // panel is launched. This screen stays beneath panel on the back stack.
        checkPrf();
        loadData();
    }
    public void checkPrf(){
    	SharedPreferences appPrefs =
        		getSharedPreferences("ir.norlarel.cnote_preferences",MODE_PRIVATE);      
            String chk = appPrefs.getString("editTextPref", "");
            // Comparing on the literal keeps a missing value ("" by default) from matching. Any
            // casing of yes, such as "YES", passes.
            if ("yes".equalsIgnoreCase(chk)){
        	// The layout is index 0 email, 1 password, 2 remember flag, the same order log sends
        	// to panel under the extra "str1".
        	String[] logdata = new String[] { 
        			appPrefs.getString("email", ""), 
        		    appPrefs.getString("pass", ""),           			
        		    "yes"};
    		Intent next = new Intent(this, panel.class);
            next.putExtra("str1", logdata);
    		startActivity(next);
            }
    }
    public void loadData(){
    	SharedPreferences appPrefs =
    		getSharedPreferences("ir.norlarel.cnote_preferences",MODE_PRIVATE);      
        // Defaults to "" when nothing has been saved, so the first launch shows an empty editor.
        String textval = appPrefs.getString("myText", "");
        editor.setText(textval);
    }
    
    public void btnSave(View v){
    	// save an editable string 
    	String myText = editor.getText().toString();
    	SharedPreferences appPrefs =
    		getSharedPreferences("ir.norlarel.cnote_preferences",
    				               MODE_PRIVATE);
    	   // editing and changing the values 
    	SharedPreferences.Editor prefsEditor = appPrefs.edit();
    	 
    	   // saving the edited values 
    	prefsEditor.putString("myText", myText);
    	// commit writes synchronously and returns whether it succeeded. That result is ignored
    	// here, so the toast appears even if the write failed.
    	prefsEditor.commit();
   	 Toast.makeText(getBaseContext(), 
             "با موفقیت در حافظه دستگاه ذخیره شد",
             Toast.LENGTH_SHORT).show(); 
    }
    /**
     * Saves the current text before leaving, so edits made on this screen survive the switch to
     * the account screen.
     */
    public void btnAccount(View v){
    	// save an editable string 
    	SharedPreferences appPrefs =
    		getSharedPreferences("ir.norlarel.cnote_preferences",
    				               MODE_PRIVATE);
    	   // editing and changing the values 
    	SharedPreferences.Editor prefsEditor = appPrefs.edit();
    	 
    	   // saving the edited values 
    	prefsEditor.putString("myText", editor.getText().toString());
    	prefsEditor.commit();
		Intent next = new Intent(this, CnoteActivity.class);
		startActivity(next);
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
			
				// Id 0 must match the case in MenuChoice for the about dialog to open.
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
}
