/*
 * A title-less start screen whose buttons open the registration (reg) or login (log) screen, show
 * an about dialog or close this screen. The options menu offers the same about dialog. Each button
 * handler takes a View so it fits the click-handler signature.
 */
package ir.norlarel.cnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class CnoteActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Window features must be requested before setContentView adds content; otherwise Android
        // throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cnoteactivity);    
        
    }
    
    public void btnReg(View v){
    	 Intent next = new Intent(this, reg.class);
    	 startActivity(next);
        }
	public void btnLog(View v){
	 	 Intent next = new Intent(this, log.class);
	 	 startActivity(next);
       }
	public void btnInfo(View v){
		info();
	       }
	 /**
	  * A new dialog is built on each call. The OK button only cancels it, so closing the dialog
	  * changes no state.
	  */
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
			
				// Item id 0 is the value MenuChoice switches on, so changing it here means
				// changing the case there too.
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
			// Returning false for ids not handled here lets the system go on with its default menu
			// handling.
			return false;
		}
	 public void exit(View v){
	 	// finish closes only this activity; any activity below it on the back stack stays.
	 	super.finish();
		       }
}
