/*
 * Lets the user bind each input (Start, Coin, A to F, AB, CD, ABC and eight directions) to one
 * hardware key, kept as one character per input in the shared static array value.
 * loadConfigProperties fills that array from a Properties object. onCreate copies it into nineteen
 * one-character fields, onKey replaces a field's text with the pressed key's character, and
 * onPause or onDestroy copies the fields back into the array. saveConfigProperties writes the
 * array out again, and updateKeyMapping turns each character into an Android key code in
 * GameView.KEY_MAPPING. Because the array is static, it outlives this activity and is shared by
 * all these static methods.
 */
package org.zalvavo.arcade;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Properties;

public class KeySetting extends Activity implements OnKeyListener 
{
	/**
	 * Each field shows the key of one input; saveKeyConfig reads back only its first character.
	 */
	EditText textStart, textCoin, textA, textB, textC, textD, textE, textF, 
			 textAB, textCD, textABC;
	EditText textUp, textDown, textLeft, textRight, 
			 textUL, textUR, textDL, textDR;

	/**
	 * Index i (1 to 19) holds the key character of one input, in the order used by loadKeyConfig;
	 * this class never reads or writes index 0.
	 */
	private static char value[] = new char[GameView.KEY_COUNT];
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setTitle("KeySetting -- "+getString(R.string.app_name));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.keysetting);
		
		// The fields must be found before loadKeyConfig writes into them, or it would dereference
		// null.
		initEditText();

		loadKeyConfig();
	}

    /**
     * Saving here and again in onDestroy is harmless, because saveKeyConfig only copies the
     * current field text into the array.
     */
    public void onPause()
    {
    	saveKeyConfig();
    	super.onPause();
    }

    public void onDestroy()
    {
    	saveKeyConfig();
    	super.onDestroy();
    }
    
    private void initEditText()
    {
    	textStart = 	(EditText)findViewById(R.id.textStart);
    	textStart.setOnKeyListener(this);
    	textCoin = 		(EditText)findViewById(R.id.textCoin);
    	textCoin.setOnKeyListener(this);
    	textA = 		(EditText)findViewById(R.id.textA);
    	textA.setOnKeyListener(this);
    	textB = 		(EditText)findViewById(R.id.textB);
    	textB.setOnKeyListener(this);
    	textC = 		(EditText)findViewById(R.id.textC);
    	textC.setOnKeyListener(this);
    	textD = 		(EditText)findViewById(R.id.textD);
    	textD.setOnKeyListener(this);
    	textE = 		(EditText)findViewById(R.id.textE);
    	textE.setOnKeyListener(this);
    	textF = 		(EditText)findViewById(R.id.textF);
    	textF.setOnKeyListener(this);
    	textAB = 		(EditText)findViewById(R.id.textAB);
    	textAB.setOnKeyListener(this);
    	textCD = 		(EditText)findViewById(R.id.textCD);
    	textCD.setOnKeyListener(this);
    	textABC = 		(EditText)findViewById(R.id.textABC);
    	textABC.setOnKeyListener(this);
    	textUp = 		(EditText)findViewById(R.id.textUp);
    	textUp.setOnKeyListener(this);
    	textDown = 		(EditText)findViewById(R.id.textDown);
    	textDown.setOnKeyListener(this);
    	textLeft = 		(EditText)findViewById(R.id.textLeft);
    	textLeft.setOnKeyListener(this);
    	textRight = 	(EditText)findViewById(R.id.textRight);
    	textRight.setOnKeyListener(this);
    	textUL = 		(EditText)findViewById(R.id.textUL);
    	textUL.setOnKeyListener(this);
    	textUR = 		(EditText)findViewById(R.id.textUR);
    	textUR.setOnKeyListener(this);
    	textDL = 		(EditText)findViewById(R.id.textDL);
    	textDL.setOnKeyListener(this);
    	textDR = 		(EditText)findViewById(R.id.textDR);
    	textDR.setOnKeyListener(this);
    }

    /**
     * Returning true consumes the event, so the EditText does not also insert the typed character.
     * Keys with no character, such as DEL, return false and keep their normal behaviour. The text
     * is replaced rather than appended, so pressing K in a field showing "A" leaves just "K".
     */
    public boolean onKey(View v, int keyCode, KeyEvent rawEvent) 
    {
    	char c = getKeyChar(keyCode);
		boolean status = c != 0;
		if (status) 
		{
			((EditText)v).setText(new char[]{c}, 0, 1);
		}
		return status;
    }
    
    /**
     * Inverse of getKeyCode over digits, letters and comma; any other key yields 0.
     */
    private static char getKeyChar(int keyCode)
    {
    	if (keyCode >= KeyEvent.KEYCODE_0 &&
			keyCode <= KeyEvent.KEYCODE_9) 
		{
			// Digits map to their characters: KEYCODE_0 + 3 gives '3'.
			return (char)((keyCode - KeyEvent.KEYCODE_0) + '0');
		}
    	else if (keyCode >= KeyEvent.KEYCODE_A && 
				 keyCode <= KeyEvent.KEYCODE_Z) 
		{
			// Letters map to upper case: KEYCODE_A + 2 gives 'C'.
			return (char)((keyCode - KeyEvent.KEYCODE_A) + 'A');
		}
		else if (keyCode == KeyEvent.KEYCODE_COMMA) 
		{
			return ',';
		}
		// 0 tells onKey that the key cannot be bound.
		return 0;
    }
    
    /**
     * Turns a stored character back into a key code: 'I' gives KEYCODE_A + 8 and ',' gives
     * KEYCODE_COMMA. Lower-case letters and all other characters give 0.
     */
    private static int getKeyCode(char key)
    {
    	if (key >= '0' && key <= '9') 
		{
			return KeyEvent.KEYCODE_0 + (key - '0');
		}
    	else if (key >= 'A' && key <= 'Z') 
		{
    		return KeyEvent.KEYCODE_A + (key - 'A');
		}
    	else if (key == ',') 
		{
			return KeyEvent.KEYCODE_COMMA;
		}
		return 0;
    }
    
    /**
     * Shows value[i] as one character in the field for input i, using the same index order as
     * saveKeyConfig and the property names.
     */
    private void loadKeyConfig()
    {
		textStart.	setText(value, 1, 1);
		textCoin.	setText(value, 2, 1);
		textA.		setText(value, 3, 1);
		textB.		setText(value, 4, 1);
		textC.		setText(value, 5, 1);
		textD.		setText(value, 6, 1);
		textE.		setText(value, 7, 1);
		textF.		setText(value, 8, 1);
		textAB.		setText(value, 9, 1);
		textCD.		setText(value, 10, 1);
		textABC.	setText(value, 11, 1);
		textUp.		setText(value, 12, 1);
		textDown.	setText(value, 13, 1);
		textLeft.	setText(value, 14, 1);
		textRight.	setText(value, 15, 1);
		textUL.		setText(value, 16, 1);
		textUR.		setText(value, 17, 1);
		textDL.		setText(value, 18, 1);
		textDR.		setText(value, 19, 1);
	}
	   
    /**
     * Copies each field's key back into value at the index loadKeyConfig read it from.
     */
    private void saveKeyConfig()
    {
    	// A field emptied by a key that onKey lets through, such as DEL, keeps the key it had.
    	value[1] = getFieldChar(textStart, value[1]);
    	value[2] = getFieldChar(textCoin, value[2]);
    	value[3] = getFieldChar(textA, value[3]);
    	value[4] = getFieldChar(textB, value[4]);
    	value[5] = getFieldChar(textC, value[5]);
    	value[6] = getFieldChar(textD, value[6]);
    	value[7] = getFieldChar(textE, value[7]);
    	value[8] = getFieldChar(textF, value[8]);
    	value[9] = getFieldChar(textAB, value[9]);
    	value[10] = getFieldChar(textCD, value[10]);
    	value[11] = getFieldChar(textABC, value[11]);
    	value[12] = getFieldChar(textUp, value[12]);
    	value[13] = getFieldChar(textDown, value[13]);
    	value[14] = getFieldChar(textLeft, value[14]);
    	value[15] = getFieldChar(textRight, value[15]);
    	value[16] = getFieldChar(textUL, value[16]);
    	value[17] = getFieldChar(textUR, value[17]);
    	value[18] = getFieldChar(textDL, value[18]);
    	value[19] = getFieldChar(textDR, value[19]);
	}

    /**
     * Returns the field's first character, or key when the field is empty.
     */
    private static char getFieldChar(EditText text, char key)
    {
    	return text.length() > 0 ? text.getText().charAt(0) : key;
    }
	    
    //load from properties
    public static void loadConfigProperties(Properties config)
    {
    	// If config is null, or a stored property is an empty string so that charAt(0) throws, the
    	// catch ends loading at that entry and each later entry keeps its earlier value.
    	try 
    	{
        	// The second argument is the default used when the property is absent, so a missing
        	// "B" entry binds B to 'S'.
        	value[1] = config.getProperty("Start", 	"1").charAt(0);
        	value[2] = config.getProperty("Coin", 	"2").charAt(0);
        	value[3] = config.getProperty("A", 		"A").charAt(0);
        	value[4] = config.getProperty("B", 		"S").charAt(0);
        	value[5] = config.getProperty("C", 		"W").charAt(0);
        	value[6] = config.getProperty("D", 		"D").charAt(0);
        	value[7] = config.getProperty("E", 		"E").charAt(0);
        	value[8] = config.getProperty("F", 		"Q").charAt(0);
        	value[9] = config.getProperty("AB", 	"Z").charAt(0);
        	value[10] = config.getProperty("CD", 	"C").charAt(0);
        	value[11] = config.getProperty("ABC", 	"X").charAt(0);
        	value[12] = config.getProperty("UP", 	"I").charAt(0);
        	value[13] = config.getProperty("DOWN", 	"M").charAt(0);
        	value[14] = config.getProperty("LEFT", 	"J").charAt(0);
        	value[15] = config.getProperty("RIGHT", "K").charAt(0);
        	value[16] = config.getProperty("UL", 	"U").charAt(0);
        	value[17] = config.getProperty("UR", 	"O").charAt(0);
        	value[18] = config.getProperty("DL", 	"N").charAt(0);
        	value[19] = config.getProperty("DR", 	",").charAt(0);
		} 
    	catch (Exception e) 
    	{
		}
    }
    
    //apply to object Properties
    public static void saveConfigProperties(Properties config)
    {
    	// Each character is stored as a one-character string under the same name
    	// loadConfigProperties reads, so a save followed by a load keeps every binding.
    	try 
    	{
    		config.setProperty("Start", String.valueOf(value[1]));
    		config.setProperty("Coin", String.valueOf(value[2]));
    		config.setProperty("A", String.valueOf(value[3]));
    		config.setProperty("B", String.valueOf(value[4]));
    		config.setProperty("C", String.valueOf(value[5]));
    		config.setProperty("D", String.valueOf(value[6]));
    		config.setProperty("E", String.valueOf(value[7]));
    		config.setProperty("F", String.valueOf(value[8]));
    		config.setProperty("AB", String.valueOf(value[9]));
    		config.setProperty("CD", String.valueOf(value[10]));
    		config.setProperty("ABC", String.valueOf(value[11]));
    		config.setProperty("UP", String.valueOf(value[12]));
    		config.setProperty("DOWN", String.valueOf(value[13]));
    		config.setProperty("LEFT", String.valueOf(value[14]));
    		config.setProperty("RIGHT", String.valueOf(value[15]));
    		config.setProperty("UL", String.valueOf(value[16]));
    		config.setProperty("UR", String.valueOf(value[17]));
    		config.setProperty("DL", String.valueOf(value[18]));
    		config.setProperty("DR", String.valueOf(value[19]));
		} 
    	catch (Exception e) 
    	{
		}    	
    }
    
    /**
     * Rebuilds GameView.KEY_MAPPING from value, so edits to value reach the key mapping only after
     * this runs.
     */
    public static void updateKeyMapping()
    {
    	int ptr = GameView.KEY_COUNT;
    	// The pre-decrement visits indices KEY_COUNT - 1 down to 1 and skips 0, matching the
    	// unused slot in value; with KEY_COUNT 20 it fills 19 down to 1.
    	while (--ptr > 0) 
    	{
			GameView.KEY_MAPPING[ptr] = getKeyCode(value[ptr]);
		}
    }
}
