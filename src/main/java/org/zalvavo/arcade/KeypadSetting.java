/*
 * Lets the user drag four on-screen pads (A, B, C and ABC) to new places and keeps their top-left
 * corners in the static arrays KeypadX and KeypadY. loadKeypadProperties and saveKeypadProperties
 * move those coordinates to and from a Properties object. pick finds which SIZE-square pad covers
 * a point. A touch down selects a pad, moves reposition it, and touch up drops it.
 */
package org.zalvavo.arcade;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Properties;

public class KeypadSetting extends Activity implements KeypadDefine
{
	/**
	 * Top-left pixel coordinates of each pad, indexed by the PAD_ constants; they are static, so
	 * they persist after the activity closes and can be saved.
	 */
	public static int KeypadX[] = new int[PAD_COUNT];
	public static int KeypadY[] = new int[PAD_COUNT];

	private ImageView[] Keypad = new ImageView[PAD_COUNT];
	private int selectId;

	@Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.keypad);
		
		init();
		
		loadKeypad();
	}
    
    private void init()
    {
    	Keypad[PAD_A] = (ImageView)findViewById(R.id.Keypad_A);
    	Keypad[PAD_B] = (ImageView)findViewById(R.id.Keypad_B);
    	Keypad[PAD_C] = (ImageView)findViewById(R.id.Keypad_C);
    	Keypad[PAD_ABC] = (ImageView)findViewById(R.id.Keypad_ABC);
    	selectId = -1;
    }
    
    private void loadKeypad()
    {
    	for (int ptr = 0; ptr < PAD_COUNT; ++ptr) 
    	{
			layout(ptr, KeypadX[ptr], KeypadY[ptr]);
		}
    }
    
    /**
     * Records the new corner first, then positions the view in a posted Runnable. Its width and
     * height are therefore read later from the view's message queue, not during onCreate when the
     * views may not be measured yet.
     */
    private void layout(final int id, final int x, final int y)
    {
    	KeypadX[id] = x;
    	KeypadY[id] = y;
    	Keypad[0].post(new Runnable()
		{
			public void run() 
			{
				Keypad[id].layout(KeypadX[id], KeypadY[id], 
					KeypadX[id] + Keypad[id].getWidth(), 
					KeypadY[id] + Keypad[id].getHeight());
			}
		});
    }
    
    public static void loadKeypadProperties(Properties config)
    {
    	// Integer.parseInt throws NumberFormatException on a non-numeric value, and nothing here
    	// catches it.
    	KeypadX[0] = Integer.parseInt(config.getProperty("KeypadX0", "90"));
    	KeypadX[1] = Integer.parseInt(config.getProperty("KeypadX1", "150"));
    	KeypadX[2] = Integer.parseInt(config.getProperty("KeypadX2", "210"));
    	KeypadX[3] = Integer.parseInt(config.getProperty("KeypadX3", "270"));
    	KeypadY[0] = Integer.parseInt(config.getProperty("KeypadY0", "250"));
    	KeypadY[1] = Integer.parseInt(config.getProperty("KeypadY1", "250"));
    	KeypadY[2] = Integer.parseInt(config.getProperty("KeypadY2", "250"));
    	KeypadY[3] = Integer.parseInt(config.getProperty("KeypadY3", "250")); 	
    }

    public static void saveKeypadProperties(Properties config)
    {
    	config.setProperty("KeypadX0", String.valueOf(KeypadX[0]));
    	config.setProperty("KeypadX1", String.valueOf(KeypadX[1]));
    	config.setProperty("KeypadX2", String.valueOf(KeypadX[2]));
    	config.setProperty("KeypadX3", String.valueOf(KeypadX[3]));   	
    	config.setProperty("KeypadY0", String.valueOf(KeypadY[0]));
    	config.setProperty("KeypadY1", String.valueOf(KeypadY[1]));
    	config.setProperty("KeypadY2", String.valueOf(KeypadY[2]));
    	config.setProperty("KeypadY3", String.valueOf(KeypadY[3]));    	
    }
    
    public boolean onTouchEvent(MotionEvent event) 
    {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			selectId = pick(x, y);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			selectId = -1;
		}
		else
		{
			if (selectId != -1) 
			{
				// Centres the pad on the finger: a move to (200, 300) puts its corner at (175,
				// 275).
				layout(selectId, x - SIZE/2, y - SIZE/2);
			}
		}
		return super.onTouchEvent(event);
	}        

    public static int pick(int x, int y)
    {
    	for (int ptr = 0; ptr < PAD_COUNT; ++ptr) 
    	{
			// Bounds are strict, so a point on an edge misses: with pad 0 at (90, 250), (100, 260)
			// hits it but (90, 260) does not. Where pads overlap, the lowest index wins.
			if (x > KeypadX[ptr] && x < KeypadX[ptr] + SIZE &&
				y > KeypadY[ptr] && y < KeypadY[ptr] + SIZE) 
			{
				return ptr;
			}
		}
    	// -1 means no pad is under the point, and onTouchEvent then ignores moves until the next
    	// touch down.
    	return -1;
    }
}
