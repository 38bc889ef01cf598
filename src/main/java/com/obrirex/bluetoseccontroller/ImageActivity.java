/*
 * Shows one stored photo full screen with its name and timestamp, and lets the user step to
 * neighbouring photos of the same alarm code. onCreate reads the photo path, name, date, list
 * position and code from the launching intent. It then rebuilds the date-sorted photo list through
 * getPhotoFiles, which keeps only directory files also named in the per-code UserPhotos
 * preference. From that list it picks the entries on either side of the current position and
 * formats their timestamps. The buttons then launch a fresh ImageActivity with those extras and
 * finish the current one, while the static layer fields let showHideLayer toggle the overlays of
 * the most recently created instance.
 */
package com.obrirex.bluetoseccontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageActivity extends Activity implements View.OnTouchListener 
{
    /**
     * Subfolder under the app's internal files directory; each code gets its own folder below it,
     * as in files/.photos/<code>/.
     */
    public static final String PHOTOS_PATH = "/.photos";

	public String[] allFiles;
	private ImageView imageView;
	private Bitmap entryBitmap;
	private String image;
	/**
	 * Static so showHideLayer can reach them without an instance; each onCreate overwrites them
	 * with the newest activity's views, and that activity's onDestroy lets go of them.
	 */
	private static RelativeLayout topLayer, bottomLayer;
	private TextView titleText, subText;
	private String imageName, imageDate, imageCode;
    /**
     * Position of the shown photo in the date-sorted list, where index 0 holds the smallest date
     * part.
     */
    private int imageNo;
	private Button buttonPrev, buttonNext, buttonClose;
	private Vibrator vib;
	
	/**
	 * Sorted file names of the current code, rebuilt in onCreate; its indexes are the values
	 * passed between viewers as imageNo.
	 */
	ArrayList<String> filesList = new ArrayList<String>();

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.image_view);
        
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Intent intent = getIntent();
        // These defaults keep the strings non-null when an extra is missing, so the equals checks
        // below work; a missing imageNo leaves position 0.
        image = "";
        imageName = "";
        imageDate = "";
        imageCode = "";
        
        if(intent.hasExtra("imageFile")) {
            image = intent.getExtras().getString("imageFile");
        }
        if(intent.hasExtra("imageName")) {
            imageName = intent.getExtras().getString("imageName");
        }
        if(intent.hasExtra("imageDate")) {
            imageDate = intent.getExtras().getString("imageDate");
        }
        if(intent.hasExtra("imageNo")) {
            imageNo = intent.getExtras().getInt("imageNo");
        }
        if(intent.hasExtra("imageCode")) {
            imageCode = intent.getExtras().getString("imageCode");
        }
        
        int ix = imageNo;
        
		imageView = findViewById(R.id.fullscreen_image);
		topLayer = findViewById(R.id.imageTopLayer);
		bottomLayer = findViewById(R.id.imageBottomLayer);
		titleText = findViewById(R.id.titleText);
		subText = findViewById(R.id.titleSubText);
		buttonPrev = findViewById(R.id.prevButton);
		buttonNext = findViewById(R.id.nextButton);
		buttonClose = findViewById(R.id.closeButton);

        // An empty path skips decoding, leaving the image, title and subtitle as the layout
        // defines them.
        if(!image.equals("")) {
            // load image file
            entryBitmap = BitmapFactory.decodeFile(image);
            imageView.setImageBitmap(entryBitmap);
            titleText.setText(imageName);
            subText.setText(imageDate);
            imageView.setScaleType(ScaleType.CENTER);
        }
        
        // Scan the photo folder for images
		String app_path;
		// Same folder that getPhotoFiles scans; the click handlers prefix it to the chosen
		// neighbour's file name to build its full path.
		app_path = (getApplicationContext().getFilesDir() + PHOTOS_PATH) + "/" + imageCode + "/";

        String prevFile, nextFile;

        // getPhotoFiles returns null when no listed photo exists, so cnt falls back to 0.
        String[] files = getPhotoFiles(imageCode);
        int cnt = files != null ? files.length : 0;
        if(cnt > 0) {
            if(!filesList.isEmpty()) {
                filesList.clear();
            }
            // Copies the sorted names into filesList in the same order, so list indexes match
            // getPhotoFiles' ordering.
            for(int ik = 0; ik < cnt; ik ++) {
                String entr = files[ik];
                filesList.add(entr);
            }
        }
        
        // only the newest 10 images can be browsed
        int down;
        // down is the lowest index the next button may reach: with 15 photos it is 5, so only
        // indices 5 to 14, the ten with the largest date parts, stay reachable; with 10 or fewer
        // it is 0.
        if(cnt > 10) {
        	down = cnt - 10;
        } else {
        	down = 0;
        }
        // Prev steps to the following index, the next larger date part, and is hidden past the
        // end; e.g. cnt 15 and ix 14 give prevIx 15, so it disappears. One .nomedia entry is
        // stepped over, and prevIx moves with it so the new viewer gets the index actually shown.
        int prevIx = ix + 1;
        if(prevIx >= cnt) {
        	prevFile = "";
    		buttonPrev.setVisibility(View.GONE);
        } else {
        	if(filesList.get(prevIx).equals(".nomedia")) {
        		prevIx ++;
        		if(prevIx < cnt) {
        			prevFile = filesList.get(prevIx);
        		} else {
            		prevFile = "";
            		buttonPrev.setVisibility(View.GONE);
        		}
        	} else {
        		prevFile = filesList.get(prevIx);
        	}
        }
        
        // Next steps to the preceding index and is hidden once that falls below down; e.g. cnt 15
        // and ix 5 give nextIx 4, below 5, so it disappears.
        int nextIx = ix - 1;
        if(nextIx < down) {
        	nextFile = "";
    		buttonNext.setVisibility(View.GONE);
        } else {
        	if(filesList.get(nextIx).equals(".nomedia")) {
        		nextIx--;
        		if(nextIx < down) {
        			nextFile ="";
            		buttonNext.setVisibility(View.GONE);
        		} else {
        			nextFile = filesList.get(nextIx);
        		}
        	} else {
        		nextFile = filesList.get(nextIx);
        	}
        }

        // Turns the neighbour's trailing stamp YYYYMMDDhhmmss into DD.MM.YYYY  hh:mm:ss for the
        // next viewer's subtitle; it needs at least 14 characters after the prefix or last
        // underscore.
        String prevName;
        if(prevFile.equals("")) {
        	prevName = "";
        } else {
        	String imgDate;
        	String year, month, day, hour, minute, second;
        	// Names with the alarmzentrale_ prefix carry the stamp right after it; all others
        	// carry it after their last underscore.
        	if(prevFile.indexOf("alarmzentrale_") >= 0) {
                imgDate = prevFile.replace("alarmzentrale_", "");
                imgDate = imgDate.replace(".jpg", "");
                year = imgDate.substring(0, 4);
                month = imgDate.substring(4, 6);
                day = imgDate.substring(6, 8);
                hour = imgDate.substring(8, 10);
                minute = imgDate.substring(10, 12);
                second = imgDate.substring(12, 14);
       		} else {
                // index is taken before .jpg is removed; it stays valid only because .jpg sits
                // after the last underscore.
                int index = prevFile.lastIndexOf("_");
                imgDate = prevFile.replace(".jpg", "");
                imgDate = imgDate.substring(index + 1, imgDate.length());
                year = imgDate.substring(0, 4);
                month = imgDate.substring(4, 6);
                day = imgDate.substring(6, 8);
                hour = imgDate.substring(8, 10);
                minute = imgDate.substring(10, 12);
                second = imgDate.substring(12, 14);
       		}
        	prevName = day + "." + month + "." + year + "  " + hour + ":" + minute + ":" + second;
        }
        
        String nextName;
        if(nextFile.equals("")) {
        	nextName = "";
        } else {
        	String imgDate;
        	String year, month, day, hour, minute, second;
        	if(nextFile.indexOf("alarmzentrale_") >= 0) {
                imgDate = nextFile.replace("alarmzentrale_", "");
                imgDate = imgDate.replace(".jpg", "");
                year = imgDate.substring(0, 4);
                month = imgDate.substring(4, 6);
                day = imgDate.substring(6, 8);
                hour = imgDate.substring(8, 10);
                minute = imgDate.substring(10, 12);
                second = imgDate.substring(12, 14);
       		} else {
                int index = nextFile.lastIndexOf("_");
                imgDate = nextFile.replace(".jpg", "");
                imgDate = imgDate.substring(index + 1, imgDate.length());
                year = imgDate.substring(0, 4);
                month = imgDate.substring(4, 6);
                day = imgDate.substring(6, 8);
                hour = imgDate.substring(8, 10);
                minute = imgDate.substring(10, 12);
                second = imgDate.substring(12, 14);
       		}
        	nextName = day + "." + month + "." + year + "  " + hour + ":" + minute + ":" + second;
        }

        // Close only vibrates briefly and finishes, returning to the previous activity on the back
        // stack.
        buttonClose.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view) 
            {
            	vib.vibrate(30);
                finish();
            }
        });
                
        // Final copies let the anonymous listener capture the neighbour chosen above.
        final String prevToShow = prevFile;
        final String prevShowName = prevName;
        final int prevImageNo = prevIx;
        buttonPrev.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view) 
            {
				// Builds the display name: alarmzentrale_ names keep their stamp as the name,
				// others drop the trailing _stamp part and any remote_ text and turn underscores
				// into spaces, e.g. remote_front_door_<stamp>.jpg becomes front door.
				String tmpImageName;
				String tmpPrevToShow = prevToShow;
				if(tmpPrevToShow.contains("alarmzentrale_")) {
					tmpImageName = tmpPrevToShow.replace("alarmzentrale_", "");
				} else {
					int pos = tmpPrevToShow.lastIndexOf("_");
					tmpPrevToShow = tmpPrevToShow.substring(0, pos);

					if(tmpPrevToShow.contains("remote_")) {
						tmpPrevToShow = tmpPrevToShow.replace("remote_", "");
					}
					// Build the display name from the file name
					tmpImageName = tmpPrevToShow.replaceAll("_", " ");
				}
				
				tmpImageName = tmpImageName.replace(".jpg", "");

				// Starts a viewer for the neighbour, then finishes this one so only one viewer
				// stays on the back stack; imageNo carries the neighbour's index so the new
				// instance can find its own neighbours.
				Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
            	intent.putExtra("imageFile", app_path + prevToShow);
            	intent.putExtra("imageName", tmpImageName);
            	intent.putExtra("imageDate", prevShowName);
                intent.putExtra("imageNo", prevImageNo);
                intent.putExtra("imageCode", imageCode);
            	startActivity(intent);
            	overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
                finish();
            	vib.vibrate(30);
            }
        });
        
        final String nextToShow = nextFile;
        final String nextShowName = nextName;
        final int nextImageNo = nextIx;
        buttonNext.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view) 
            {
				String tmpImageName;
				String tmpNextToShow = nextToShow;
				if(tmpNextToShow.contains("alarmzentrale_")) {
					tmpImageName = tmpNextToShow.replace("alarmzentrale_", "");
				} else {
					int pos = tmpNextToShow.lastIndexOf("_");
					tmpNextToShow = tmpNextToShow.substring(0, pos);

					if(tmpNextToShow.contains("remote_")) {
						tmpNextToShow = tmpNextToShow.replace("remote_", "");
					}
					// Build the display name from the file name
					tmpImageName = tmpNextToShow.replaceAll("_", " ");
				}

				tmpImageName = tmpImageName.replace(".jpg", "");

				// Mirror of the prev handler, launching the neighbour with the smaller date part
				// and the mirrored slide animation.
				Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
            	intent.putExtra("imageFile", app_path + nextToShow);
            	intent.putExtra("imageName", tmpImageName);
            	intent.putExtra("imageDate", nextShowName);
                intent.putExtra("imageNo", nextImageNo);
                intent.putExtra("imageCode", imageCode);
            	startActivity(intent);
            	overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_left_out_fast);
                finish();
            	vib.vibrate(30);
            }
        });
    }
    
    // Hide & Show Button Layers
    public static void showHideLayer()
    {
    	// Both overlays follow the top layer's state; an onCreate must already have set the static
    	// fields.
    	if(topLayer.getVisibility() == View.VISIBLE) {
    		topLayer.setVisibility(View.GONE);
    		bottomLayer.setVisibility(View.GONE);
    	} else {
    		topLayer.setVisibility(View.VISIBLE);
    		bottomLayer.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	// Uses the same slide pair as the next button.
    	overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_left_out_fast);
        if (topLayer != null && topLayer.getContext() == this) {
            topLayer = null;
            bottomLayer = null;
        }
        super.onDestroy();
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// Every action falls through to return false, so the touch is never consumed here.
		switch (event.getAction()) 
		{
		    case MotionEvent.ACTION_DOWN:
		    	break;
		    case MotionEvent.ACTION_UP:
		    	break;
		    case MotionEvent.ACTION_MOVE:
		    	break;
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies the CENTER scaling that onCreate sets for a loaded image.
		imageView.setScaleType(ScaleType.CENTER);
	}

	private String[] getPhotoFiles(String currCode) 
	{
		String filesPath;
		filesPath = (getApplicationContext().getFilesDir() + PHOTOS_PATH) + "/" + currCode + "/";
        File directory = new File(filesPath);
        String[] files = null;
        ArrayList<String>arr = new ArrayList<String>();
        // Read User Photos
		int userPhotosCount = getPhotosCount(currCode);
		// When getPhotosCount finds no match, the scan is skipped and null is returned.
		if(userPhotosCount > 0) {
			// UserPhotos<code> holds comma-separated file names; an empty preference splits into
			// one empty entry, which matches no file.
			String userPhotos = GlobalVars.prefs.getString("UserPhotos" + currCode, "");
			String[] fileList = directory.list();
			String[] userFiles = userPhotos.split("\\,");
			int fileCount = userFiles.length;
			int count = 0;
			int listCount;
			if (fileList != null) {
				listCount = fileList.length;
			} else {
				listCount = 0;
			}
			// Keeps directory entries that appear in the preference list, in directory listing
			// order; names listed but missing on disk are ignored.
			if(listCount > 0) {
				for(int kl = 0; kl < listCount; kl++) {
					String fileCheck = fileList[kl];
					boolean found = false;
					for(int nm = 0; nm < fileCount; nm++) {
						String userFile = userFiles[nm];
						if(fileCheck.equals(userFile)) {
							found = true;
							break;
						}
					}
					if(found) {
						arr.add(fileCheck);
						count++;
					}
				}
				files = new String[count];
				for(int in = 0; in < arr.size(); in++) {
					files[in] = arr.get(in);
				}
			}
		}
        if(files != null && files.length > 0) {
            String[] fileSorted = new String[files.length];

			// sort by the date part at the end of the file name
			ArrayList<String> filesList = new ArrayList<>();
            for(int ik = 0; ik < files.length; ik ++) {
                String entr = files[ik];
                int index = entr.lastIndexOf("_");
                String fileDate = entr.substring(index + 1, entr.length());
                fileDate = fileDate.replace(".jpg", "");
                String fileDateDb = fileDate + "_" + entr;
                filesList.add(fileDateDb);
            }
            // The order is lexical, so stamps of equal width in digits sort from smallest to
            // largest.
            Collections.sort(filesList, String.CASE_INSENSITIVE_ORDER);
            for(int i = 0; i < filesList.size(); i ++) {
				String entr = filesList.get(i);
				// The first underscore ends the date part, which holds no underscore itself, so
				// the remainder is the original name.
				int index = entr.indexOf("_");
				String orig = entr.substring(index + 1, entr.length());
                fileSorted[i] = orig;
            }
            files = fileSorted;
        }

		// Null when no listed file exists; otherwise the sorted names.
		return files;
	}

	/**
	 * Repeats getPhotoFiles' intersection of preference list and directory, but returns only its
	 * size: 0 when the folder is missing, is empty or holds no listed file.
	 */
	private int getPhotosCount(String currCode) 
	{
		String filesPath;
		filesPath = (getApplicationContext().getFilesDir() + PHOTOS_PATH) + "/" + currCode + "/";
        File directory = new File(filesPath);
        String[] files = null;
        ArrayList<String>arr = new ArrayList<String>();
        // Read User Photos
		String userPhotos = GlobalVars.prefs.getString("UserPhotos" + currCode, "");
		String[] fileList = directory.list();
		String[] userFiles = userPhotos.split("\\,");
		int fileCount = userFiles.length;
		int count = 0;
		int listCount;
		if (fileList != null) {
			listCount = fileList.length;
		} else {
			listCount = 0;
		}
		if(listCount > 0) {
			for(int kl = 0; kl < listCount; kl++) {
				String fileCheck = fileList[kl];
				boolean found = false;
				for(int nm = 0; nm < fileCount; nm++) {
					String userFile = userFiles[nm];
					if(fileCheck.equals(userFile)) {
						found = true;
						break;
					}
				}
				if(found) {
					arr.add(fileCheck);
					count++;
				}
			}
			files = new String[count];
			for(int in = 0; in < arr.size(); in++) {
				files[in] = arr.get(in);
			}
		}

		return files != null ? files.length : 0;
	}
}
