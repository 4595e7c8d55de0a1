/*
 * Manages item pictures kept as JPEG files on external storage, named "<item>.<index>.jpg" inside
 * PICDIR, and shows them in ImageViews. Path helpers build the file name and make sure the folder
 * exists (ckPicDir) before answering, so most public calls may create directories as a side
 * effect. displayPic decodes the file and waits for the view's first pre-draw, when its size is
 * known, to scale it. The scaled bitmap is kept in rBitmap, so displayPic2 reuses it until
 * clear_tbmap resets it. Files can also be copied between indexes or deleted, and a bitmap can get
 * a notched left edge.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class picUtilities  extends Activity
{
	/**
	 * Static, so the context from the most recently built instance is used for toasts and
	 * resources by every instance; vAPI is refreshed the same way and decides downsampling in
	 * resizePic.
	 */
	private static Context			mCtx;
	public Bitmap					rBitmap = null;
	private boolean					bfDEBUG = false;

	private static int				vAPI=0;

	public static final int			VISIBLE = 0x00000000;
	/** This view is invisible, but it still takes up space for layout purposes. */
	public static final int			INVISIBLE = 0x00000004;
	/** This view is invisible, and it doesn't take any space for layout purposes. */
	public static final int			GONE = 0x00000008;

	/**
	 * PICDIR is built from GTDIR when the object is created, so reassigning GTDIR afterwards does
	 * not move PICDIR.
	 */
	public String GTDIR="GTRACKER";
	public String PICDIR=GTDIR+"/PICS";
	
	public picUtilities(Context context)
	{
		mCtx=context;
		vAPI=Build.VERSION.SDK_INT;
	}

	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public void set_tbmap(Bitmap rB)
	{
		rBitmap=rB;
	}
	
	public void get_tbmap(ImageView ivPicture)
	{
		boolean vRez=false;
		vRez=rBitmap!=null;
		if(vRez)
		{
			ivPicture.setImageBitmap(rBitmap);
		}
	}
	
	public void clear_tbmap()
	{
		rBitmap=null;
	}
	
	/**
	 * Gives an absolute path only when storage is mounted for writing; read-only and every other
	 * state give an empty string, which callers still prepend to "/<item>.<index>.jpg".
	 */
	public String getPicDir()
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) )
		{
	        String vRet=Environment.getExternalStorageDirectory().getPath();
			return vRet+"/"+PICDIR;
		} 
		else 
		if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
		{
			return "";
		} else 
		{
			return "";
		}
	}
	
	/**
	 * Creates GTDIR with any missing parents and reports whether it exists afterwards, so false
	 * means creation failed.
	 */
	public boolean baseDir()
	{
		File picfiledir=new File(Environment.getExternalStorageDirectory(), GTDIR);
		if(!picfiledir.exists()) 
		{
			picfiledir.mkdirs();
		}
		return picfiledir.exists();
	}
	
	/**
	 * A regular file with the same name counts as missing, because the entry must also be a
	 * directory.
	 */
	public boolean ckDir(String vDir)
	{
		String picfile=Environment.getExternalStorageDirectory()+"/"+vDir;
		File	xfile=new File(picfile);
		if (xfile.exists() && xfile.isDirectory())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true whether or not mkdirs succeeded, so callers must check again, as ckPicDir does
	 * with ckDir.
	 */
	public boolean mkDir(String vDir)
	{
		File picfiledir=new File(Environment.getExternalStorageDirectory(), vDir);
		if(!picfiledir.exists()) 
		{
			picfiledir.mkdirs();
		}
		return true;
	}
	
	public boolean fileExists(String vFile)
	{
		File		xfile=new File(vFile);
		return xfile.exists();
	}
	
	public boolean ckPicDir()
	{
		String vDir;

		if(baseDir()==false)
		{
			return false;
		}

		vDir=PICDIR;
		if(ckDir(vDir)==false)
		{
		    mkDir(vDir);
		    if(ckDir(vDir)==false)
			{
			    return false;
			}
		}
		return true;
	}

	public boolean prep_pic()
	{
		if(ckPicDir()==false)
		{
			message("Directory to store pictures could not be made!");
			return false;
		}
		return true;
	}

	/**
	 * Returns the path whether or not the file exists, as long as the folder can be made; for item
	 * "Tent" and index 2 it ends in "/GTRACKER/PICS/Tent.2.jpg".
	 */
	public String get_Picture(int index, String ItemName)
	{
		String vFile=getPicDir()+"/"+ItemName + "." + index + ".jpg";

		if(ckPicDir())
		{
			return vFile;
		}
		else return "";
	}

	/**
	 * Returns false only when skipping (the view is then hidden); a missing picture still returns
	 * true and leaves the view's visibility unchanged.
	 */
	public boolean displayPic(boolean bfSkip, ImageView ivPicture,String ItemName, int index)
	{
		boolean bfReturn=true;
		if(bfSkip)
		{	
			ivPicture.setVisibility(View.GONE);
			bfReturn=false;
		}
		else
		{
			String pName=isPicAvailable(index, ItemName);
			if(pName.length()>0)
			{
				resizePic(ivPicture, pName);
			}
		}
		return bfReturn;
	}

	/**
	 * The first call for a view decodes from disk; later calls reuse rBitmap, which resizePic
	 * fills only after the pre-draw runs. The cached bitmap is not tied to ItemName or index.
	 */
	public boolean displayPic2(boolean bfSkip, final ImageView ivPicture, String ItemName, int index)
	{
		boolean bfReturn=true;
		if(bfSkip)
		{
			ivPicture.setVisibility(View.GONE);
			bfReturn=false;
		}
		else
		{
			if (rBitmap==null)
			{
				displayPic(bfSkip,ivPicture, ItemName, index);
			}
			else
			{
			    get_tbmap(ivPicture);
			}
			ivPicture.setVisibility(View.VISIBLE);
		}
		return bfReturn;
	}

	/**
	 * Below API 12 the decode uses a sample size of 4, which cuts each dimension to a quarter
	 * before scaling.
	 */
	private void resizePic(final ImageView ivPicture, String vPicName)
	{
		
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inPurgeable = true; // causes that the Bitmap can be purged if needed
		opts.inScaled = true;
		if(vAPI<12)
		{
			opts.inSampleSize=4;
		}
	    final Bitmap vBMAP=BitmapFactory.decodeFile(vPicName,opts);
	    if(vBMAP!=null)
	    {
		    ivPicture.setVisibility(View.VISIBLE);
	    	final int currentBitmapWidth = vBMAP.getWidth();
	    	final int currentBitmapHeight = vBMAP.getHeight();
	    	// The view's size is not known until layout, so scaling waits for the pre-draw
	    	// callback, which removes itself so it runs only once.
	    	ivPicture.getViewTreeObserver().addOnPreDrawListener(
	    	new ViewTreeObserver.OnPreDrawListener()
	    	{
	        	@Override public boolean onPreDraw()
	        	{
	            	ivPicture.getViewTreeObserver().removeOnPreDrawListener(this);
	            	int finalHeight=ivPicture.getHeight();
	            	int finalWidth=ivPicture.getWidth();
	            //Set it as ratio to work with the currentBitmap
	                if (finalWidth>800)
	                {
	                    finalWidth=800;
	                }
	            	// Width is capped at 800 and height follows the bitmap's aspect ratio. For a
	            	// 2000x1500 bitmap in a 1080-wide view the result is 800x600. For 1000x2000 in
	            	// a 600-wide view the height would be 1200, so it is capped at 800 and the
	            	// width recomputed to 400.
	            	int tempHeight = (int) Math.floor(currentBitmapHeight * ((double) finalWidth / (double) currentBitmapWidth));
	                if(tempHeight > 800)
	                {
	                    tempHeight = 800;
	                    finalWidth= (int) Math.floor(currentBitmapWidth * ((double) tempHeight / (double) currentBitmapHeight));
	                    finalHeight = (int) Math.floor(currentBitmapHeight * ((double) finalWidth / (double) currentBitmapWidth));
	                }
	                else
	                {
	                    finalHeight=tempHeight;
	                }
	            //Set the Height and Width
	            	if(finalHeight<10)
	            	{
	            		finalHeight=ivPicture.getHeight();
	            	}
	            	if(finalWidth<10)
	            	{
	            		finalWidth=ivPicture.getWidth();
	            	}
	            	if(finalHeight>0 && finalWidth>0) 
	            	{
	            		// create a scaled bitmap and set it
	            		Bitmap scaledBitmap =  Bitmap.createScaledBitmap(vBMAP, finalWidth, finalHeight, true);
	            		ivPicture.setImageBitmap(scaledBitmap);
	            		set_tbmap(scaledBitmap);
	            	}
	            	// Returning false cancels this draw pass so the next frame shows the new
	            	// bitmap.
	            	return false;
	        	}
	    	});
	    }
	}
	
	/**
	 * Returns the path only when the folder is available and the file exists; otherwise an empty
	 * string, which callers test by length.
	 */
	public String isPicAvailable(int index, String ItemName)
	{
		String vFile=getPicDir()+"/"+ItemName + "." + index + ".jpg";
		if(ckPicDir())
		{
			if(fileExists(vFile))
			{
				return vFile;
			}
		}
		return "";
	}

	/**
	 * Sizes above 1 are multiplied by the picture_multiplier resource. With a multiplier of 40, a
	 * size of 3 gives 120x120. A size of 1 stays 1 and, being not over 10, leaves the layout
	 * unchanged.
	 */
	public void setPictureSize(final ImageView ivPicture,int picSize)
	{
		int headpicsize=mCtx.getResources().getInteger(R.integer.picture_multiplier);
		if(picSize>1)
		{
		    picSize=picSize*headpicsize;
		}
		
		if(picSize>10)
		{
			LinearLayout.LayoutParams vLP= new LinearLayout.LayoutParams(picSize, picSize);
			ivPicture.setLayoutParams(vLP);
		}
	}

	public void deletePic(int index, String ItemName)
	{
		String pName=isPicAvailable(index, ItemName);
		if(pName.length()>0)
		{
			File f2 = new File(pName);
			f2.delete();
		}
	}

	/**
	 * Copies only when the source exists and the destination does not, so an existing picture at
	 * index2 is never overwritten.
	 */
	public void copyPic(String ItemName, int index1, int index2)
	{
		String pName1=isPicAvailable(index1, ItemName);
		if(pName1.length()>0)
		{
			String pName2=isPicAvailable(index2, ItemName);
			if(pName2.length()<=0)
			{
			    pName1=get_Picture(index1, ItemName);
			    pName2=get_Picture(index2, ItemName);
			    
			    File f1 = new File(pName1);
			    File f2 = new File(pName2);
			    
			    try {
				    FileChannel src2 = new FileInputStream(f1).getChannel();
				    FileChannel dst2 = new FileOutputStream(f2).getChannel();
					// Transfers the whole source, from position 0 for its full size, into the new
					// file.
					dst2.transferFrom(src2, 0, src2.size());
					src2.close();
				    dst2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void message(String message)
	{
		Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Draws the source onto a new ARGB_8888 bitmap, leaving the source untouched, then uses a
	 * CLEAR paint to make parts of the left 20-pixel strip transparent. That strip is cleared from
	 * 0 to 20 and from 60 to the bottom, with triangles cut between 20 and 60.
	 */
	public Bitmap cropAndGivePointedShape(Bitmap bitmap) 
	{

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(
            PorterDuff.Mode.CLEAR));
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(0, 0, 20, 20, paint);


        Point pointA1 = new Point(0,20);
        Point pointB1 = new Point(20,20);
        Point pointC1 = new Point(0,40);

        Path path1 = new Path();
        path1.setFillType(Path.FillType.EVEN_ODD);

        // No moveTo is called, so each path starts at (0,0): the first outline runs (0,0),
        // (20,20), (0,40), (0,20) and closes back to the origin.
        path1.lineTo(pointB1.x, pointB1.y);
        path1.lineTo(pointC1.x, pointC1.y);
        path1.lineTo(pointA1.x, pointA1.y);

        path1.close();

        canvas.drawPath(path1, paint);

        Point pointA2 = new Point(0,40);
        Point pointB2 = new Point(0,60);
        Point pointC2 = new Point(20,60);

        Path path2 = new Path();
        path2.setFillType(Path.FillType.EVEN_ODD);

        path2.lineTo(pointB2.x, pointB2.y);
        path2.lineTo(pointC2.x, pointC2.y);
        path2.lineTo(pointA2.x, pointA2.y);

        path2.close();

        canvas.drawPath(path2, paint);

        canvas.drawRect(0, 60, 20, bitmap.getHeight(), paint);

        return output;
    }
	
	/**
	 * Writes to the log only while bfDEBUG is true; the field starts false.
	 */
	private void logmess(String message)
	{
		if(bfDEBUG)
		{
		    Log.w("MIKE", "picUtilities: "+ message);
		}
	}
}
