/*
 * Draws a shared OrbitDiagram for the Julian date held in jd and lets the user pan, pinch-zoom,
 * step the date by days, follow the system clock or animate time. Each redraw here goes through
 * Invalidate, which copies jd into the diagram's UT and shows the rendered bitmap, so a change to
 * jd only appears after Invalidate. A one-second timer runs between onResume and onPause; it
 * redraws and, in real-time mode, sets jd to now. A separate 80 ms timer drives the animation by
 * stepping from the diagram's UT. The diagram lives on the application object, and its list of
 * small body files is kept in a private data file.
 */
package de.zalnenex.livestarchart;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import astronomy.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrbitDiagramActivity extends ChartActivity implements GestureDetector.OnGestureListener {

	private final int TIMER_REFRESHRATE=1000;  // milliseconds; == 1s
	private Timer timer;
	/**
	 * User actions set this to 60, and each one-second tick takes one off until it reaches 0, so
	 * an untouched screen reaches 0 after ninety ticks.
	 */
	private int  timerCounter=90;
	private boolean realTimeMode=false;
	/**
	 * Null until onCreateOptionsMenu stores it; the mode setters skip menu updates while it is
	 * null.
	 */
	private Menu menu=null;


	/**
	 * Forward and backward run the animation timer, pause keeps the current date with the timer
	 * stopped, and reset means no animation.
	 */
	private final int ANIMSTATE_RESET = 0;
	private final int ANIMSTATE_FWD   = 1;
	private final int ANIMSTATE_BWD   = 2;
	private final int ANIMSTATE_PAUSE = 3;

	private final int ANIMTIMER_REFRESHRATE=80;  // milliseconds; == 80ms

    private int    animState = ANIMSTATE_RESET;
    private Timer  animTimer;
    /**
     * The date the animation started from; animReset restores it.
     */
    private double animJDStart=0.0;
    /**
     * The step per animation tick, in days, since it is added straight to the Julian date; the
     * time-step menu replaces it with a value from 0.5 to 8.0.
     */
    private double animDelta=12.0*util.HOUR;

	// The filename used to save the small body file list
	public static final String SMALLBODYFILENAME = "SmallBodies.dat";


    /**
     * The diagram is kept on the application object, so it survives recreation of this activity;
     * onCreate creates it when it is missing.
     */
    private OrbitDiagram pod() {
    	return ((LSCApplication)getApplication()).pod;
    }


	public int getAnimState() {
		return animState;
	}

    /**
     * The switch and the menu visibility use the requested value; only the anim helpers change the
     * field.
     */
    public void setAnimState(int animState) {
    	// Always exit real time mode if we start an animation
    	setRealTimeMode(false);

        // Each helper ignores requests that don't fit the current state, e.g. pausing while reset.
        switch (animState) {
            case ANIMSTATE_RESET: this.animReset(); break;
            case ANIMSTATE_FWD:   this.animStartFWD(); break;
            case ANIMSTATE_BWD:   this.animStartBWD(); break;
            case ANIMSTATE_PAUSE: this.animPause(); break;
        }

		// This runs after setRealTimeMode(false) has shown the date-step items and overrides it:
		// while animating only the animation controls show, and in reset state only the step
		// items.
		if (menu != null) {
			menu.findItem(R.id.action_animfwd).setVisible(animState != ANIMSTATE_RESET);
			menu.findItem(R.id.action_animbwd).setVisible(animState != ANIMSTATE_RESET);
			menu.findItem(R.id.action_animpause).setVisible(animState != ANIMSTATE_RESET);
			menu.findItem(R.id.action_animreset).setVisible(animState != ANIMSTATE_RESET);
			menu.findItem(R.id.action_add01d).setVisible(animState == ANIMSTATE_RESET);
			menu.findItem(R.id.action_add30d).setVisible(animState == ANIMSTATE_RESET);
			menu.findItem(R.id.action_sub01d).setVisible(animState == ANIMSTATE_RESET);
			menu.findItem(R.id.action_sub30d).setVisible(animState == ANIMSTATE_RESET);
		}
    }

    /**
     * Entering real time first ends any animation, restoring its start date, then sets jd to the
     * system clock, which overwrites that restore.
     */
    public void setRealTimeMode(boolean realTime) {
    	realTimeMode=realTime;
    	if (realTimeMode) {
    		animReset();
    		jd.Now();
    	}
    	// Any mode change counts as user activity.
    	timerCounter=60;
		if (menu != null) {
			menu.findItem(R.id.action_realtime).setChecked(realTimeMode);
			menu.findItem(R.id.action_animfwd).setVisible(false);
			menu.findItem(R.id.action_animbwd).setVisible(false);
			menu.findItem(R.id.action_animpause).setVisible(false);
			menu.findItem(R.id.action_animreset).setVisible(false);
			menu.findItem(R.id.action_add01d).setVisible(true);
			menu.findItem(R.id.action_add30d).setVisible(true);
			menu.findItem(R.id.action_sub01d).setVisible(true);
			menu.findItem(R.id.action_sub30d).setVisible(true);
		}
		this.Invalidate();
    }

    public boolean isRealTimeMode() {
    	return realTimeMode;
    }


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        midnightOnDateDlgChange=true;

		this.setTitle(getString(R.string.orbit_diagram_u));

		// Pinch gestures go to ScaleListener, which changes the diagram scale.
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

		// Only an activity that finds no diagram creates one and reads the list; later instances
		// reuse its scale, center and list.
		if (this.pod() == null) {
			((LSCApplication)getApplication()).pod = new OrbitDiagram(context);
			// On first call, try to read the small body file list
			readSmallBodyFileList();
		}

		// This also switches real-time mode off; animJDStart is then taken from the current jd.
		setAnimState(ANIMSTATE_RESET);
		animJDStart=jd.getJD();

		// A saved state wins over the intent extras. 2451545.0, the J2000.0 epoch, is the fallback
		// date. RealTimeMode defaults to true here but to false for extras.
		if (savedInstanceState != null) {
			jd.setJD(savedInstanceState.getDouble("JD", 2451545.0));
			setRealTimeMode(savedInstanceState.getBoolean("RealTimeMode", true));
			this.pod().setScale(savedInstanceState.getFloat("Scale"));
			this.pod().setCenter(savedInstanceState.getFloat("CenterX", 0f), savedInstanceState.getFloat("CenterY", 0f));
			this.pod().setTitle(savedInstanceState.getString("Title",""));
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				jd.setJD(extras.getDouble("JD", 2451545.0));
				int ID = extras.getInt("ID", 3);
				pod().setScaleFromPlanetID(ID);
				pod().setTitle(extras.getString("Title",""));
				// This is called last so that, if it is true, the date from the extras is replaced
				// by the current time.
				setRealTimeMode(extras.getBoolean("RealTimeMode", false));
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// This saves the diagram's UT, which Invalidate last copied from jd, i.e. the date of the
		// chart on screen.
		savedInstanceState.putDouble("JD", this.pod().getUT());
		savedInstanceState.putBoolean("RealTimeMode", isRealTimeMode());
		savedInstanceState.putFloat("Scale", this.pod().getScale());
		savedInstanceState.putFloat("CenterX", this.pod().getCenter()[0]);
		savedInstanceState.putFloat("CenterY", this.pod().getCenter()[1]);
		savedInstanceState.putString("Title", this.pod().getTitle());
		savedInstanceState.putDouble("animJDStart", animJDStart);
	}


    @Override
    public void onPause() {
        super.onPause();

    	// Ending the animation restores its start date, so the resumed screen shows that date
    	// rather than the last animated one.
    	animReset();

        // Stop our app time loop
        stopTimer();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


	@Override
	public void onResume() {
	    super.onResume();

	    // The list is reloaded on every return to the foreground, so the diagram uses whatever the
	    // file holds at that moment.
	    readSmallBodyFileList();

		timerCounter=60;
		this.Invalidate();

		// Start timer and load calculated values
		startTimer();
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		float center[] = pod().getCenter();
		timerCounter=60;
	    // The pan is the finger movement times 0.002 times the current scale: with scale 2 and dx
	    // 100, the center x drops by 0.4. The x and y terms use opposite signs.
	    this.pod().setCenter(center[0]-0.002f*dx*this.pod().getScale(), center[1]+0.002f*dy*this.pod().getScale());
	    this.Invalidate();

	    return false;
	}



	/***********************************************************************************************
	 * Menus and buttons
	 **********************************************************************************************/

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that the mode setters can show and hide items later.
		this.menu=menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orbitdiagram, menu);

		menu.findItem(R.id.action_realtime).setCheckable(true);
		menu.findItem(R.id.action_realtime).setChecked(realTimeMode);

        return true;
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retval;

		Intent intent;

		// Any menu choice counts as user activity and resets the countdown.
		ShowActionBarAndStartTimer();
		timerCounter=60;

		switch (item.getItemId()) {

			case R.id.action_realtime:
				// Toggle real-time mode
				setRealTimeMode(!isRealTimeMode());
				retval=true;
				break;

			// These cases only change the step size; a running animation uses the new value on its
			// next tick.
			case R.id.action_animation_time_step_12:
				animDelta=0.5; // 0.5 d, i.e. 12h
				retval=true;
				break;
			case R.id.action_animation_time_step_24:
				animDelta=1.0; // 1.0 d, i.e. 24h
				retval=true;
				break;
			case R.id.action_animation_time_step_48:
				animDelta=2.0; // 2.0 d, i.e. 48h
				retval=true;
				break;
			case R.id.action_animation_time_step_96:
				animDelta=4.0; // 4.0 d, i.e. 96h
				retval=true;
				break;
			case R.id.action_animation_time_step_192:
				animDelta=8.0; // 8.0 d, i.e. 192h
				retval=true;
				break;

			case R.id.action_smallbodies:
				// Show SmallBodyActivity (small and minor planets, e.g. comets and asteroids)
				intent = new Intent(this, SmallBodyActivity.class);
				startActivity(intent);
				retval=true;
				break;

			case R.id.action_add01d:
			case R.id.action_add30d:
			case R.id.action_sub01d:
			case R.id.action_sub30d:
				double dT=0.0;
				switch (item.getItemId()) {
				case R.id.action_add30d:
					dT=+30.0; break;
				case R.id.action_add01d:
					dT=+1.0; break;
				case R.id.action_sub01d:
					dT=-1.0; break;
				case R.id.action_sub30d:
					dT=-30.0; break;
				}
				// The reset comes first. If an animation ran, jd returns to its start and
				// Invalidate copies that into UT, so the step is added to the start: an animation
				// from 2460000 paused at 2460010, then +1 day, gives 2460001. The reset also
				// leaves real-time mode.
				setAnimState(ANIMSTATE_RESET);
				pod().setTitle("");
				jd.setJD(pod().getUT()+dT);
				this.Invalidate();
				retval=true;
				break;


			// The plain animate entry starts a forward animation, like the forward control.
			case R.id.action_animate:
			case R.id.action_animfwd:
				setAnimState(ANIMSTATE_FWD);
				retval=true;
				break;
			case R.id.action_animbwd:
				setAnimState(ANIMSTATE_BWD);
				retval=true;
				break;
			case R.id.action_animpause:
				setAnimState(ANIMSTATE_PAUSE);
				retval=true;
				break;
			case R.id.action_animreset:
				setAnimState(ANIMSTATE_RESET);
				retval=true;
				break;

			default:
				// Any other item is handled by ChartActivity.
				retval = super.onOptionsItemSelected(item);
				break;
		}

		return retval;

	}


	/***********************************************************************************************
	 * Methods implemented from ChartActivity
	 **********************************************************************************************/

    @Override
    protected void InitChartBitmap(int chartWindowWidth, int chartWindowHeight) {
    	// This function must be called before Invalidate(), e.g. during onCreate,
    	// because it initials the bitmap and canvas for chart drawing.
    	this.pod().InitChartBitmap(chartWindowWidth, chartWindowHeight);
    	this.Invalidate();
    };


    @Override
    protected void Invalidate() {
    	// Calculates the chart bitmap and redisplays it
    	pod().setUT(jd.getJD());
    	pod().setShowTime(isRealTimeMode());
    	chart.setImageBitmap(this.pod().getChart());
    }


	private void stopTimer() {
		// The field is null before the first startTimer; a cancelled timer stays in it, and
		// cancelling it again has no effect.
		if (timer!=null) {
			timer.cancel();
			timer.purge();
		}

	}


	private void startTimer() {

	    // First, stop the timers, if they are already running
	    stopTimer();

	    // A new Timer is needed each time, because a cancelled Timer cannot schedule tasks again.
	    timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
	        	// The task fires on the timer's own thread, so it hands the work to the UI thread,
	        	// where jd, the diagram and the views are touched.
	        	runOnUiThread(new Runnable() {
	        		@Override
		            public void run() {
		            	// Stays at 0 until some action sets it back to 60.
		            	if (timerCounter>0) timerCounter--;
		                // Update selected date and time to the system clock if in real-time mode
		            	if (isRealTimeMode()) jd.Now();
		            	Invalidate();
		            }
	        	});
			}
		},0,TIMER_REFRESHRATE);
	}


    private void stopAnimTimer() {
		if (animTimer!=null) {
			animTimer.cancel();
			animTimer.purge();
		}
	}

    private void animStartFWD() {
    	// Start forward time animation

    	if (animState==ANIMSTATE_RESET) {
    		// Animate from a fresh start
    		animState=ANIMSTATE_FWD;
    		// The start date is the date on screen, read from the diagram's UT.
    		animJDStart=pod().getUT();
    		startAnimTimer();
    	}
    	if (animState==ANIMSTATE_PAUSE) {
    		// Continue previous paused animation
    		animState=ANIMSTATE_FWD;
    		startAnimTimer();
    	}
    	// Only one branch can fire, since each sets FWD and no later check tests for FWD.
    	// Reversing keeps the running timer and the original start date, so a later reset still
    	// returns there.
    	if (animState==ANIMSTATE_BWD) {
    		// Simply invert the animation direction
    		animState=ANIMSTATE_FWD;
    	}
    }

    private void animStartBWD() {
    	// Start backward time animation
    	if (animState==ANIMSTATE_RESET) {
    		// Animate from a fresh start
    		animState=ANIMSTATE_BWD;
    		animJDStart=pod().getUT();
    		startAnimTimer();
    	}
    	if (animState==ANIMSTATE_PAUSE) {
    		// Continue previous paused animation
    		animState=ANIMSTATE_BWD;
    		startAnimTimer();
    	}
    	// Reversing keeps the timer and the start date, as in animStartFWD.
    	if (animState==ANIMSTATE_FWD) {
    		// Simply invert the animation direction
    		animState=ANIMSTATE_BWD;
    	}
    }

    private void animPause() {
    	// Pause the time animation, if necessary
    	if (animState==ANIMSTATE_BWD || animState==ANIMSTATE_FWD) {
            // The date stays where the animation stopped, and animJDStart is kept for a later
            // reset.
            stopAnimTimer();
    		animState=ANIMSTATE_PAUSE;
    	}
    }

    private void animReset() {
    	// Stop the time animation and reset the time to start time
    	stopAnimTimer();
    	// The timer is always stopped, but the date is restored only after an animation ran or
    	// paused, so a reset in reset state leaves a date the user set alone.
    	if (animState!=ANIMSTATE_RESET) {
    		animState=ANIMSTATE_RESET;
    		jd.setJD(animJDStart);
    		this.Invalidate();
    	}
    }


	private void startAnimTimer() {
		// First, stop the timer, if it is already running
		stopAnimTimer();
	    animTimer = new Timer();
		// Ticks every 80 ms, about 12.5 steps a second: with animDelta 1.0 the date runs 12.5 days
		// per second.
		animTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
	        	runOnUiThread(new Runnable() {
	        		@Override
		            public void run() {
	        			// Step the jd in the animation direction
	        			if (animState==ANIMSTATE_BWD) jd.setJD(pod().getUT()-animDelta);
	        			// Each step starts from the diagram's UT, which the previous tick's
	        			// Invalidate set, so the steps accumulate.
	        			if (animState==ANIMSTATE_FWD) jd.setJD(pod().getUT()+animDelta);
	        			Invalidate();
		            }
	        	});
			}
		},0,ANIMTIMER_REFRESHRATE);
	}


	/***********************************************************************************************
	 * Event handlers
	 **********************************************************************************************/


	/**
	 * Nested class ScaleListener
	 */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
			timerCounter=60;
	    	// If currently in animated mode, switch to pause
	    	if (animState!=ANIMSTATE_RESET) setAnimState(ANIMSTATE_PAUSE);
	    	float smoothFactor=0.85f;
	    	float scale = pod().getScale();
	    	// Blends 85% of the gesture's result with 15% of the old scale: scale 1 and factor 2
	    	// give 0.85*0.5+0.15*1 = 0.575. Dividing means spreading the fingers (factor above 1)
	    	// lowers the scale.
	    	pod().setScale(smoothFactor*(scale/detector.getScaleFactor()) + (1-smoothFactor)*scale);
	    	Invalidate();
            return true;
        }
    }


    /******************************************************************
     * Save/read the list of small bodies for real-time position calculation
     *****************************************************************/

    /**
  	 * Save the SmallBodyList into the SmallBodyFile
  	 */
  	public boolean saveSmallBodyFileList() {
  		String filename = context.getApplicationInfo().dataDir + "/" + SMALLBODYFILENAME;

  		FileOutputStream fout;
		DataOutputStream dout;
		try {
			fout = new FileOutputStream(filename);
			dout = new DataOutputStream(fout);
		} catch (IOException e) {
			// If the file can't be opened, the method returns false and nothing is written.
			return false;
		}
  		try {
  			// Write out the number of entries
  			int count=pod().getSmallBodyFiles().size();
  			// The layout is an int count followed by that many modified UTF-8 strings, the same
  			// layout readSmallBodyFileList expects.
  			dout.writeInt(count);
  			for (int i=0; i<count; i++) {
  				dout.writeUTF(pod().getSmallBodyFiles().get(i));
  			}
  			dout.close();
  			fout.close();
  		} catch (IOException e) {
  			return false;
  		}
  		return true;
  	}


  	/**
  	 * Read the SmallBodyList from the SmallBodyFile
  	 */
  	public boolean readSmallBodyFileList() {
  		String filename = context.getApplicationInfo().dataDir + "/" + SMALLBODYFILENAME;

  		ArrayList<String> myList;
  		myList = new ArrayList<String>();

  		FileInputStream fin;
		DataInputStream din;
		try {
			// A missing file, as before any save, throws FileNotFoundException; the method returns
			// false and the current list stays.
			fin = new FileInputStream(filename);
			din = new DataInputStream(fin);
		} catch (IOException e) {
			return false;
		}

  		try {
  			// Read in the number of entries
  			int count=din.readInt();
  			for (int i=0; i<count; i++) {
  				myList.add(din.readUTF());
  			}
  			din.close();
  			fin.close();
  			// Update our SmallBodyFileList
  			pod().setSmallBodyFiles(myList);
  		} catch (IOException e) {
  			return false;
  		}
  		return true;
  	}




}
