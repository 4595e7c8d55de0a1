/*
 * An Android activity that lets the user take, view, rotate, crop, pick from the gallery, save or
 * delete a single picture file. Launch extras set the mode, the target path, a pixel-count limit
 * and a flag that reveals extra buttons. The working image lives in the shared BMAP bitmap and in
 * a temporary file "tmp" in the picture directory: camera output, downscaling, rotation and
 * instance-state saving all write TEMPFILE. Only the save button writes BMAP to PICTUREFILE.
 * Results from the camera, gallery, crop and permission screens return through onActivityResult,
 * keyed by request codes.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class picControl extends Activity {
	
	
	private Utilities utils;
	/**
	 * Limit on width times height, in pixels, that processPicPt2 uses to decide on downscaling; a
	 * positive SIZE extra or the saved state replaces it.
	 */
	private int IMAGE_SIZE = 500000;   //500k
	
	 
	/**
	 * Only when true does the select button stay visible; the edit button is hidden regardless.
	 */
	private boolean bfProKey = false;

	Button btnCANCEL;
	Button btnSAVE;
	Button btnREMOVE;
	Button btnTAKE;
	Button btnROTATE;
	Button btnEDIT;
	Button btnSELECT;
	Button btnFILE;
	
	private TextView tvMessage;
	
	/**
	 * Destination path from the PICTURE extra: shown in tvMessage, written by saveFile, deleted by
	 * removefile and used as the crop source by editPic.
	 */
	String PICTUREFILE = "";
	/**
	 * Empty until onCreate sets it to the picture directory plus "/tmp"; the button listeners read
	 * it at click time, so they see that value.
	 */
	String TEMPFILE = "";
	
	/**
	 * Mode: 3 opens the camera at once, 2 is view-only, any other value loads and shows
	 * PICTUREFILE; a missing or non-positive ACTION extra keeps 1.
	 */
	int vACTION = 1;
	
	private ImageView ivPicture;
	
	Bitmap BMAP = null;
	
	/**
	 * Request codes that onActivityResult uses to tell apart the screens it launched.
	 */
	private static final int 				CAMERA_PIC_REQUEST = 10;
	private static final int				PICK_IMAGE = 101;
	private static final int				RET_CROP_PIC = 105;
	
	private static final int					RET_PERMISSION = 106;
	/**
	 * Starts false and is not kept in the saved state, so after recreation takePic asks for
	 * permission again.
	 */
	private boolean	bfPicPermission = false;
	
	/**
	 * SDK level, read by LoadPic to subsample decoding on old platforms.
	 */
	private static int vAPI;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
                super.onCreate(savedInstanceState);
		
                utils = new Utilities(this);
		
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.pic_control);
		
                Bundle extras = getIntent().getExtras();
		
                // Saved state takes precedence over the extras; setting bfViewed makes the code
                // below reload the picture from TEMPFILE instead of rerunning the action.
                if(savedInstanceState != null){
                    bfProKey = savedInstanceState.getBoolean(STATE_PROKEY);
                    IMAGE_SIZE = savedInstanceState.getInt(STATE_SIZE);
                    vACTION = savedInstanceState.getInt(STATE_ACTION);
                    PICTUREFILE = savedInstanceState.getString(STATE_PFILE);
                    bfViewed = true;
                }else if(extras != null){
                    // Missing extras read as 0, null or false, so the checks below leave the
                    // defaults in place.
                    int 		action = extras.getInt("ACTION");
                    String 	picture = extras.getString("PICTURE");
                    boolean 	prokey = extras.getBoolean("PROKEY");
                    int 		sz = extras.getInt("SIZE");
			
				if(prokey){		
					bfProKey = true;
				}
				
				if(sz > 0){
					IMAGE_SIZE = sz;
				}
				
				if(action > 0){
					vACTION = action;
				}
				
				if(picture != null && picture.length() > 0){
					PICTUREFILE = picture;
				}
		}
		vAPI = Build.VERSION.SDK_INT;
		
		btnCANCEL = (Button)findViewById(R.id.btnCancel);
		btnCANCEL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		
		btnREMOVE = (Button)findViewById(R.id.btnRemove);
		btnREMOVE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removefile();
			}
		});
			

		btnTAKE = (Button)findViewById(R.id.btnTakePic);
		btnTAKE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePic(TEMPFILE);
			}
		});
		
		btnROTATE = (Button)findViewById(R.id.btnRotate);
		btnROTATE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				RotatePic(TEMPFILE);
			}
		});
		
		btnEDIT = (Button)findViewById(R.id.btnEdit);
		btnEDIT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View c){
				try {
					editPic();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		btnEDIT.setVisibility(View.GONE);

		btnSELECT = (Button)findViewById(R.id.btnSelect);
		btnSELECT.setVisibility(View.VISIBLE);
		btnSELECT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View c){
				selectPic();
			}
		});
		if(!bfProKey) {
			btnEDIT.setVisibility(View.GONE);
		}
		if(!bfProKey) {
			btnSELECT.setVisibility(View.GONE);
		}
		
		btnSAVE = (Button)findViewById(R.id.btnSave);
		btnSAVE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// If BMAP is null, saveFile writes nothing, but the screen still closes.
				saveFile();
				exit_module();
			}
		});
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(PICTUREFILE);
		
		btnFILE = (Button)findViewById(R.id.btnFile);
		btnFILE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press toggles whether the file path text is shown.
				if(bfDisplayFile){
					bfDisplayFile = false;
					tvMessage.setVisibility(View.GONE);
				}else{
					bfDisplayFile = true;
					tvMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ivPicture = (ImageView)findViewById(R.id.ivPicture);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.llPicture);
		utils.setToolbar2(Shop.vINTERFACE, 0, ll, Shop.vFONTTB, false, btnTAKE, btnSAVE, btnCANCEL, btnREMOVE,
				btnROTATE, btnEDIT, btnSELECT, btnFILE);
		
		// Must be set before the action branch below, since takePic, processPic and LoadPic all
		// use this path.
		TEMPFILE = utils.getPicDir() + "/tmp";
		
		if (bfViewed) {
                    // The picture shown before is reloaded from the temporary file.
                    LoadPic(TEMPFILE);
                    viewPicImage();
		}else{
                    // A fresh start deletes any leftover temporary file, so the camera writes into
                    // an empty path.
                    File file = new File(TEMPFILE);
                    file.delete();
				
                    if (vACTION == 3){
                        
                        boolean result = utils.ckPicDir();
                        if(!result){
                            message("Directory to store pictures could not be made!");
                            exit_module();
                        }

			takePic(TEMPFILE);
                    }else if (vACTION == 2) {
				
                        // View-only mode hides the buttons that change, save, delete or replace
                        // the picture.
                        btnREMOVE.setVisibility(View.GONE);
			btnTAKE.setVisibility(View.GONE);
			btnROTATE.setVisibility(View.GONE);
			btnSAVE.setVisibility(View.GONE);
			btnSELECT.setVisibility(View.GONE);
			btnFILE.setVisibility(View.GONE);
                        
                        LoadPic(PICTUREFILE);
                        viewPicImage();
                        
                    }else{
			LoadPic(PICTUREFILE);
                        viewPicImage();
                    }
                }
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The bitmap is kept in TEMPFILE and is reloaded from it on restore.
        if(BMAP != null){
            try{
                FileOutputStream out = new FileOutputStream(TEMPFILE);
                BMAP.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        savedInstanceState.putBoolean(STATE_PROKEY, bfProKey);
        savedInstanceState.putInt(STATE_SIZE, IMAGE_SIZE);
        savedInstanceState.putInt(STATE_ACTION, vACTION);
        savedInstanceState.putString(STATE_PFILE, PICTUREFILE);
        
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	void takePic(String fn){

		// Without permission, the permission screen runs first; its RET_PERMISSION result calls
		// takePic again if granted.
		if(bfPicPermission){
            // default VM policy so a file:// uri can be handed to the camera app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
		
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full image to fn instead of returning a
            // thumbnail; processPic then reads it from TEMPFILE.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
            startActivityForResult(intent, CAMERA_PIC_REQUEST);
		}else get_permissions();
	}
	
	private void get_permissions(){
        Intent intent = new Intent(this, Utilities_permission.class);
        intent.putExtra("PICTURE", 12);

        startActivityForResult(intent, RET_PERMISSION);
	}
	
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == CAMERA_PIC_REQUEST)
		{
			// processPic runs only on RESULT_OK; any other result just shows the error toast.
			if(resultCode == RESULT_OK){
				processPic();
			}else{
				message("Error retrieving picture!");
			}
		}else if (requestCode == PICK_IMAGE){
			// getPath changes BMAP only on success, so if decoding fails BMAP keeps what it held
			// before and the null check trips only when nothing was loaded earlier.
			if(data != null && data.getData() != null){
				getPath(data.getData());
				
				if(BMAP == null){
					message("Error loading picture!");
				}else{
					processPicPt2(BMAP);
				}
			}
		}else if ( requestCode == RET_CROP_PIC) {
			if(resultCode == RESULT_OK){
				Bitmap tbmp = null;
				// The cropped image comes back as a bitmap in the "data" extra because editPic
				// sets return-data.
				Bundle extras2 = data.getExtras();
				tbmp = extras2.getParcelable("data");
				if(tbmp != null){
					BMAP = tbmp;
					viewPicImage();
				}
			}   
		}else if ( requestCode == RET_PERMISSION) {
			try{
				// If the result carries no extras, the exception is swallowed and the permission
				// flag keeps its previous value.
				bfPicPermission = data.getExtras().getBoolean("PERMISSION");
			}catch(Exception e){}
			if(bfPicPermission){
				takePic(TEMPFILE);
			}
		}
	}
    
    /**
     * Decodes the content URI straight into BMAP rather than returning a path; failures leave BMAP
     * untouched.
     */
    public void getPath(Uri uri) {
    	Bitmap bmp = null;
    	try{
    		bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
    	}catch(Exception e){
    		
    	}
    	if(bmp != null){
	    	BMAP = bmp;
    	}
    }

    
    /**
     * Decodes the camera output from TEMPFILE; on an IO error or OutOfMemoryError, bitmap stays
     * null and processPicPt2 returns at once, though the buttons are still shown.
     */
    private void processPic(){
    	
        Bitmap bitmap = null;
		try {
			
			File F = new File(TEMPFILE);
		
			bitmap = BitmapFactory.decodeStream(new FileInputStream(F), null, null);
			
		}catch (IOException e) {    
         
        }catch(OutOfMemoryError er){}
    	
        processPicPt2(bitmap);
    	
    	btnTAKE.setVisibility(View.VISIBLE);
        btnROTATE.setVisibility(View.VISIBLE);
        btnSAVE.setVisibility(View.VISIBLE);
    }
    
    private void processPicPt2(Bitmap bitmap){
        if(bitmap == null)return;

        try{
            int size = IMAGE_SIZE;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int sample_size = 1;

            // smallest sample size that brings the pixel count within the limit
            while ((double)(width * height) * (1.0 / Math.pow(sample_size, 2)) > size) {
                sample_size++;
            }

            if (sample_size > 1) {
                // The height is sqrt(size / aspect), so width times height comes out near the
                // limit. For 2000x1500, aspect 1.333 gives h ≈ 612.4 and w = 816, which is 499,392
                // pixels.
                double aratio = (double)width / (double)height;
                double h = Math.sqrt(size / aratio);
                int w = (int)(h / height * width);
                // create the resized bitmap with hi-res scaler

                BMAP = Bitmap.createScaledBitmap(bitmap, w, (int)h, true);

            }else BMAP = bitmap;

            // The downscaled or original bitmap is written to TEMPFILE at full quality, keeping
            // the file in step with BMAP.
            try{
                FileOutputStream out = new FileOutputStream(TEMPFILE);
                BMAP.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try{
                FileOutputStream out2 = new FileOutputStream(TEMPFILE);
                BMAP.compress(Bitmap.CompressFormat.JPEG, 100, out2);
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }catch(OutOfMemoryError e){}
		
        btnTAKE.setVisibility(View.VISIBLE);
        btnROTATE.setVisibility(View.VISIBLE);
        btnSAVE.setVisibility(View.VISIBLE);
        
        viewPicImage();
    }
   
    private void viewPicImage(){
		if(BMAP != null){
			bfViewed = true;
			
			final ImageView ivPicture = (ImageView)findViewById(R.id.ivPicture);
			ivPicture.setVisibility(View.VISIBLE);
			
			final int currentBitmapWidth = BMAP.getWidth();
			final int currentBitmapHeight = BMAP.getHeight();
			
			// scale the bitmap to the view width once the view has been measured
			ivPicture.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						public boolean onPreDraw() {
							ivPicture.getViewTreeObserver().removeOnPreDrawListener(this);

							int finalHeight = ivPicture.getHeight();
							int finalWidth = ivPicture.getWidth();
							
							// If only the height is known, it is used as the width.
							if(finalWidth == 0 && finalHeight != 0){
								finalWidth = finalHeight;
							}
							
							// This is the target height: bitmap height scaled by
							// the ratio of view width to bitmap width, e.g. 800x600 into a
							// 400-wide view gives 300.
							double calcHeight = currentBitmapHeight * ((double)finalWidth / (double)currentBitmapWidth);
							
							int finalHeight2 = (int)Math.floor(calcHeight);
						
							Bitmap resized = BMAP;
							// createScaledBitmap throws when a target dimension is zero; BMAP is
							// then shown unscaled.
							try{
								resized = Bitmap.createScaledBitmap(BMAP, finalWidth, finalHeight2, true);
							}catch(Exception e){
								
							}
							ivPicture.setImageBitmap(resized);
							// BMAP becomes the view-sized copy, so later rotate, save and state
							// saving work on the display resolution.
							BMAP = resized;
							
							return false;
						}
					});
		}
    }
    
    /**
     * Set once a bitmap has been shown; it is also set on restore, so onCreate reloads from
     * TEMPFILE.
     */
    private boolean bfViewed = false;
    
    private void LoadPic(String fn){
    	// The previous bitmap is recycled before it is replaced by the newly decoded one.
    	if(BMAP != null) BMAP.recycle();
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inScaled = true;
		
		// Below API 12, decoding uses inSampleSize 4, giving a quarter of the width and height.
		if(vAPI < 12){
			//sdk is < 3.1
			options.inSampleSize = 4;
	    }
		// decodeFile returns null for a missing or unreadable file; the view is then cleared, and
		// viewPicImage does nothing.
		BMAP = BitmapFactory.decodeFile(fn, options); 
		ivPicture.setImageBitmap(BMAP);
    }
    
    void RotatePic(String fn){
    	if(BMAP == null)return;
        
    	Matrix matrix = new Matrix();
		// Each press turns the image a quarter turn, swapping its width and height before it is
		// redisplayed.
		matrix.postRotate(90);
		BMAP = Bitmap.createBitmap(BMAP, 0, 0, BMAP.getWidth(), BMAP.getHeight(), matrix, false);
		viewPicImage();
		
		FileOutputStream out = null;
		try {
		    out = new FileOutputStream(fn);
		    // The rotated image is written to fn at JPEG quality 90; the other writes use 100.
		    BMAP.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
    }

	
	
    
    void editPic() throws FileNotFoundException{
    	// Crops the saved PICTUREFILE, not the working temporary image, asking for a 356x256
    	// result returned as data.
    	Uri imageUri = Uri.fromFile(new File(PICTUREFILE));
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	intent.setDataAndType(imageUri, "image/*");
    	
    	intent.putExtra("crop", "true");
    	intent.putExtra("outputX", 356);
        intent.putExtra("outputY", 256);
    	intent.putExtra("return-data", true);
    	// start the activity - we handle returning in onActivityResult
    	startActivityForResult(intent, RET_CROP_PIC);
    }
    
    void selectPic(){
		Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhoto.setType("image/*");
        // The gallery intent starts only if some app can handle it; otherwise a toast is shown.
        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
        	startActivityForResult(pickPhoto, PICK_IMAGE);
        }else{
            message("Error loading picture gallery!");
        }
	}
    
    private void saveFile(){
    	if(BMAP == null)return;
    	
    	try {
		    // Overwrites the destination file with the current bitmap at full quality.
		    FileOutputStream out = new FileOutputStream(PICTUREFILE);
		    BMAP.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {   
		    e.printStackTrace();	
		}
	}
   
    private void removefile(){
     	File f = new File(PICTUREFILE);
     	// The screen closes whether or not the delete succeeds; only the toast differs.
     	boolean success = f.delete();
     	
     	if (success) {
   		  message("Picture removed!");
   		  exit_module();
   		} else {
   		  message("Not able to remove picture!");
   		  exit_module();
   		}
    }
   
    public void onDestroy(){
    	super.onDestroy();
    	// The bitmap's pixel memory is released when the activity ends.
    	if(BMAP != null)BMAP.recycle();
    	System.gc();

    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
           switch ( keyCode ) {

           	// Back closes through exit_module; every key returns false, so no event is reported as
           	// handled.
           	case KeyEvent.KEYCODE_BACK: {
            	exit_module();
                return false;
           	}
           }
	return false;
   }
   
   private void exit_module(){
   	System.gc();
   	finish();
   }
   
   private void message(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
   
	/**
	 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate.
	 */
	private String STATE_PROKEY = "STATE_PROKEY";
	private String STATE_SIZE = "STATE_SIZE";
	private String STATE_ACTION = "STATE_ACTION";
	private String STATE_PFILE = "STATE_PFILE";
	
	/**
	 * Tracks whether the path text is shown; the file button flips it.
	 */
	private boolean bfDisplayFile = false;
}
