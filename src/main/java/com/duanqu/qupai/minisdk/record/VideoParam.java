/*
 * Holds the capture and encoding settings for a recording and picks a camera preview size to match
 * them. Construction opens the front and back cameras once to read their parameters and supported
 * preview sizes. checkParam then chooses the closest size that covers the target image for the
 * selected camera. Camera choice, rotation and image size set later change the chosen size only
 * when checkParam is called again. Rotation also swaps the values returned by getVideoW and
 * getVideoH.
 */
package com.duanqu.qupai.minisdk.record;

import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.duanqu.qupai.minisdk.util.DebugUtil;

import java.util.List;

public class VideoParam 
{
	private final static String TAG = "VideoParam";

	
	/**
	 * Default kept when checkParam finds no fitting preview size.
	 */
	private int	cameraW = 640;
	private int	cameraH = 480;
	
	Camera.Parameters frontCp 	= null;
	Camera.Parameters backCp 	= null;
	
	List<Camera.Size> frontSize = null;
	List<Camera.Size> backSize 	= null;
	
	private int cameraId			= 0;				// back camera default
	private boolean facingFront		= false;			// default
	private String lightMode 		= "off";			// default
	
	
	private 		int 	imageW 	= 480;
	private 		int 	imageH 	= 640;
	private 		int 	bps 	= 600 * 1000;
	private 		int 	fps 	= 25;
	/**
	 * Computed once from the initial fps, 25 * 10 = 250; setVideoFps does not change it.
	 */
	public 			int 	gop 	= fps * 10;

	//输出视频selected方向值
	private 		int 	rotate 	= 0;

	//时间戳矫正使用的时间戳
	private 		long 	startTime=0;

    //视频输出格式
	private final 	String 	videoFormat = "mov";

	//视频输出路径
	private  String 	output = "/sdcard/0.mp4";

    /**
    * 视频输出格式
    */
	public String getVideoFormat() {
		return videoFormat;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * At this point facingFront is false and rotate is 0, so the size is chosen from the back
	 * camera for a 640x480 target.
	 */
	public VideoParam()
	{
		initParam();
		checkParam();
	}
	/**
	 * 
	 *	initParam Function: 初始化获取前后置摄像头参数
	 */
	public int initParam()
	{
		int ret = 0;
		
		// Returns 0 whenever a camera exists, even if both opens below fail; a failed open leaves
		// that camera's parameters and size list null, which setFrontCamera, setBackCamera and
		// checkParam report as -1.
		if(Camera.getNumberOfCameras() < 1)
		{
			return -1;
		}
		
		//Get front camera info
		try{
			Camera frontCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			frontCp = frontCamera.getParameters();
			frontSize = frontCp.getSupportedPreviewSizes();
			frontCamera.release();
		}catch(Exception e){
			DebugUtil.logE(TAG, 	"open front camera failed");
			
		}
		
		//Get back camera info
		try{
			Camera backCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			backCp = backCamera.getParameters();
			backSize = backCp.getSupportedPreviewSizes();
			backCamera.release();
		}catch(Exception e){
			DebugUtil.logE(TAG, 	"open back  camera failed   ");
		}
		
		return ret;
	}
	
	/**
	 * 
	 *	checkParam Function: 检查参数正确性，查找输出为640 * 480的摄像头尺寸，匹配最合适参数
	 */
	private Camera.Size size;

	/**
	 * Returns -1 when the selected camera's size list is missing and -2 when no size has been
	 * chosen.
	 */
	public int checkParam()
	{
		int ret = 0;
		
		List<Camera.Size> supportSize = null;
		
		if(isFrontCamera())
		{	
			supportSize = frontSize;
		}
		else 
		{
			supportSize = backSize;
		}
		
		if(supportSize == null)
		{
			return -1;
		}

		int tempW,tempH;
		int mindif = 10000;
		
		//640 X 480
        if(rotate == 0 || rotate == 180)
		{
			tempW = imageH;
			tempH = imageW;
		}else {
			tempW = imageW;
			tempH = imageH;
		}
		
		for(Camera.Size u: supportSize)
		{

			// Among sizes at least as large as the target, keeps the one with the smallest excess:
			// for 640x480, a 640x480 size scores 0 and 1280x720 scores 880; the <= lets the last
			// of equal scores win.
			if(u.width >= tempW && u.height >= tempH)
			{
				if((u.width - imageH + u.height - imageW) <= mindif)
				{
					mindif = (u.width - imageH + u.height - imageW);
					cameraW = u.width;
					cameraH = u.height;
					size = u;

				}
			}
		}
		
		if(size != null)
		{
			DebugUtil.logE(TAG, "use camerasize is size.width"+size.width+"size.height"+size.height);
		}else{
			ret = -2;
		}
		return ret;
	}
	
	/**
	 * 
	 *	setVideoGop Function: 设置Gop值，GOP值数值上和fps相同代表以IDR帧为间隔录制，1S录制一次
	 */
	public void setVideoGop(int gop_frame)
	{
		gop = gop_frame;
	}
	public int getVideoGop(){
		return gop;
	}
	/**
	 * 
	 *	setVideoFps Function: 设置摄像帧率，录制帧率
	 */
	public int setVideoFps(int f)
	{
		int ret = 0;
		// Rates above 30 are rejected with -1 and the old fps is kept; there is no lower bound.
		if(f > 30)
		{
			ret = -1;
		}else{
			fps = f;
		}
		return ret;
	}
	public int getFps()
	{
		return fps;
	}
	public int getImageW() 
	{
		return imageW;
	}
	public void setImageW(int w)
	{
		imageW = w;
	}
	public int getImageH() 
	{
		return imageH;
	}
	
	public void setImageH(int h)
	{
		imageH = h;
	}
	public int getVideoW()
	{
		// Swaps for 90 and 270: with the default 480x640 image, rotate 90 gives a 640x480 video.
		if(rotate == 90 || rotate == 270)
		{
			return imageH;
		}else
		{
			return imageW;
		}
	}
	public int getVideoH()
	{
		if(rotate == 90 || rotate == 270)
		{
			return imageW;
		}else
		{
			return imageH;
		}
	}

	
	public boolean isFrontCamera()
	{
		return facingFront;
	}
	
	public void setLocalOutput(String out)
	{
		output = out;
	}
	public String getLocalOutput()
	{
		return output;
	}
	public void setBps(int bit)
	{
		bps = bit;
	}
	public int getBps()
	{
		return bps;
	}
	public int getCameraId() {
		return cameraId;
	}
	public 	int setBackCamera()
	{
		int ret = 0;
		
		// Fails with -1 when the back camera's parameters could not be read at construction.
		if(backCp == null)
		{
			ret = -1;
		}
		else
		{
			facingFront = false;
			cameraId = 0;
		}
		return ret;
	}
	public int setFrontCamera()
	{
		int ret = 0;
		
		if(frontCp == null)
		{
			// Fails with -1 when the front camera's parameters could not be read at construction.
			ret = -1;
		}
		else
		{
			facingFront = true;
			cameraId = 1;
		}
		return ret;
	}

    public int getCameraW() {
        return cameraW;
    }

    public int getCameraH() {
        return cameraH;
    }

    public String getLightMode() {
		return lightMode;
	}
	
	public void openLight()
	{
		// These strings match Camera.Parameters flash mode values.
		lightMode = "torch";
	}
	public void closeLight()
	{
		lightMode = "off";
	}
	
	public void setRotate(int rotation) {
		rotate = rotation;
	}
	
	public int getRotate()
	{
		return rotate;
	}

    public int getCameraDisplayOrientation(WindowManager mWindowManager, int cameraIndex)// angle
    {

        int result = 90;

        int degrees = 0;
        // Without a WindowManager the default of 90 degrees is returned.
        if(mWindowManager == null) return result;

        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraIndex, info);
        int rotation = mWindowManager.getDefaultDisplay()
                .getRotation();

        switch (rotation) {

            case Surface.ROTATION_0: degrees = 0; break;

            case Surface.ROTATION_90: degrees = 90; break;

            case Surface.ROTATION_180: degrees = 180; break;

            case Surface.ROTATION_270: degrees = 270; break;

        }

        // Back camera: sensor orientation minus display rotation, e.g. 90 - 90 = 0. Front camera:
        // the sum is negated to offset the mirrored preview, e.g. orientation 270 at rotation 0
        // gives (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

            result = (info.orientation - degrees + 360) % 360;

        } else {  // front-facing

            result = (360 - (degrees + info.orientation)% 360) % 360;
        }

        DebugUtil.logI("DANG", "camera display rotate is "+result);

        return result;
    }
}
