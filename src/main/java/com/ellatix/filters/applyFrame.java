package com.ellatix.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.ellatix.extremecamera.R;

public class applyFrame {
    int width;
    int height;
    public Bitmap filtered;
    BitmapFactory.Options overlayOptions = new BitmapFactory.Options();
    ImageFilters filters = new ImageFilters();
    boolean isPortaraitBitmap; //if bitmap is portrait or not
    int curEffect=-1; //current active effect
    Activity activity;

    @SuppressWarnings("deprecation")
    public applyFrame(Activity activity) {
        overlayOptions.inScaled = true;
        overlayOptions.inDither = false; // Disable Dithering mode
        // These options are deprecated and ignored from Lollipop on, so they are set only on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overlayOptions.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        }
        overlayOptions.inJustDecodeBounds = false;
        overlayOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overlayOptions.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being OS clear
        }
        // Every decode that uses overlayOptions shares this 32 KB scratch buffer.
        overlayOptions.inTempStorage = new byte[32 * 1024];
        this.activity=activity;

    }
    public void applyFrames(Bitmap bmp, int curEffect) {
        width=bmp.getWidth();height=bmp.getHeight();
        // createFrame reads this field to decide whether to rotate, so it must be set before any
        // frame is built.
        isPortaraitBitmap=bmp.getHeight()>bmp.getWidth();

        boolean thumbnailSize=false; //thumbnails have small size

        // Only an exact 60x70 bitmap counts as a thumbnail; it switches the mipmap-based frames to
        // their "ico" images.
        if(width==60 && height==70) thumbnailSize=true;

        else thumbnailSize=false;

        // An effect code with no case leaves filtered holding its previous value.
        switch (curEffect) {
            case 109: //Rembrandt frame
                Bitmap remframe=createFrame("frame2",width,height,true);
                Bitmap remphoto=filters.ResizeBitmap(bmp,(float).82);
                filtered=overlayCenter(width,height,remphoto,remframe);
                break;

            case 102:
                filtered=frameBlack(width,height,bmp,true);
                break;


            case 103:
                filtered=frameBlack(width,height,bmp,false);
                break;

            case 107: //inverse
                Bitmap invframe=createFrame("frame5",width,height,true);
                Bitmap invphoto=filters.ResizeBitmap(bmp,(float).80);
                filtered=overlayCenter(width,height,invphoto,invframe);
                break;

            case 104: //Paisley effect
                Bitmap paisleyframe=createFrame("frame10",width,height,false);
                Bitmap paisleyphoto=filters.ResizeBitmap(bmp,(float).76); //make a copy of bitmap because everytime we apply a filter, we overwrite our' bitmap
                // The photo is placed at 12% and 21.2% of the size instead of centered, e.g. at
                // (120, 212) on a 1000x1000 bitmap.
                filtered=overlayBitmap((int)(0.12*width),(int)(0.212*height),paisleyphoto,paisleyframe);
                break;

            case 105://Old paper
                int framei=R.mipmap.frame3;
                if(thumbnailSize) framei=R.mipmap.frame3ico;
                Bitmap opframe=initOverlayBitmap(framei,false);
                Bitmap opphoto=filters.ResizeBitmap(bmp,(float).70);
                filtered=overlayCenter(width,height,opphoto,opframe);
                break;

            case 106: //Indian frame effect
                Bitmap indianframe=createFrame("frame8",width,height,true);

                Bitmap indianphoto=filters.ResizeBitmap(bmp,(float).58); //make a copy of bitmap because everytime we apply a filter, we overwrite our' bitmap
                filtered=overlayCenter(width,height,indianphoto,indianframe);
                break;

            case 108://unusual
                Bitmap unframe=createFrame("frame6",width,height,true);
                Bitmap unphoto=filters.ResizeBitmap(bmp,(float)0.8); //make a copy of bitmap because everytime we apply a filter, we overwrite our' bitmap
                filtered=overlayCenter(width,height,unphoto,unframe);
                break;

            case 101:
                Bitmap firstframe=createFrame("frame1",width,height,true);
                Bitmap firstphoto=filters.ResizeBitmap(bmp,(float).72); //make a copy of bitmap because everytime we apply a filter, we overwrite our' bitmap
                filtered=overlayCenter(width,height,firstphoto,firstframe);
                break;

            case 110: //Nature frame
                framei=R.mipmap.frame4;
                if(thumbnailSize) framei=R.mipmap.frame4ico;
                Bitmap natureframe=initOverlayBitmap(framei,false);
                Bitmap naturephoto=filters.ResizeBitmap(bmp,(float).75);
                filtered=overlayCenter(width,height,naturephoto,natureframe);
                break;

            case 111://scull
                framei=R.mipmap.frame7;
                if(thumbnailSize) framei=R.mipmap.frame7ico;
                Bitmap sfframe=initOverlayBitmap(framei,false);
                Bitmap sfphoto=filters.ResizeBitmap(bmp,(float).95);
                filtered=overlayCenter(width,height,sfphoto,sfframe);
                break;


            case 112://royal paisley
                Bitmap royalPframe=createFrame("frame11",width,height,true);
                Bitmap royalPphoto=filters.ResizeBitmap(bmp,(float).81);
                filtered=overlayCenter(width,height,royalPphoto,royalPframe);
                break;

            case 113://instamag
                framei=R.mipmap.frame12;
                if(thumbnailSize) framei=R.mipmap.frame12ico;
                Bitmap instaframe=initOverlayBitmap(framei,false);
                Bitmap instaphoto=filters.ResizeBitmap(bmp,(float)1.00);
                filtered=overlayCenter(width,height,instaphoto,instaframe);
                break;

        }

    }

    Bitmap frameBlack(int width,int height,Bitmap bmp,boolean draw) {
        //fill the background black or white and draw a border line in the opposite color
        Bitmap bckb = Bitmap.createBitmap(width, height, bmp.getConfig()); //create a background bitmap
        if(draw)  bckb.eraseColor(Color.BLACK);
        else bckb.eraseColor(Color.WHITE);

        Paint paint = new Paint();

        paint.setAntiAlias(true);  //smooth the border edges
        paint.setColor(draw?Color.WHITE:Color.BLACK); //border color is the opposite of the background
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6); //6 pixel width of border
        paint.setStrokeCap(Paint.Cap.BUTT);


        // A 6.6% inset, e.g. 66 px on a 1000 px width, so the border runs from x=66 to x=934.
        int leftTopX=(int)(width*0.066);
        int leftTopY=(int)(height*0.066);

        int rightBotX=width-leftTopX;
        int rightBotY=height-leftTopY;


        Canvas canvas = new Canvas(bckb);
        canvas.drawRect(leftTopX,leftTopY,rightBotX,rightBotY,paint);

        //also resize bmp
        bmp=filters.ResizeBitmap(bmp,height-(leftTopY+6)*2,width-(leftTopX+6)*2); //make a copy of bitmap because everytime we apply a filter, we overwrite our' bitmap
        // The photo starts 6 px inside the rectangle. The 6 px stroke is centered on the
        // rectangle, so this leaves a 3 px gap; with a 1000 px width the photo is 856 px wide,
        // drawn at x=72.
        canvas.drawBitmap(bmp,leftTopX+6,leftTopY+6,null);

        return bckb;
    }


    Bitmap overlayCenter(int width,int height,Bitmap bmp,Bitmap frame) {
        // create a copy of bitmap
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, bmp.getConfig());

        //draw the bitmap first on canvas, then the topmost bitmap
        Canvas canvas = new Canvas(bmOverlay);
        // Integer centering, e.g. an 820 px photo on a 1000 px canvas is drawn at x=90. A photo
        // larger than the canvas gets a negative offset and is cropped.
        canvas.drawBitmap(bmp, (width-bmp.getWidth())/2, (height-bmp.getHeight())/2, null); //center the bitmap
        // The frame is drawn after the photo so that it stays on top.
        canvas.drawBitmap(frame, (width-frame.getWidth())/2, (height-frame.getHeight())/2, null); //center frame on screen

        return bmOverlay;
    }

    Bitmap overlayBitmap(int offsetX,int offsetY,Bitmap bmp,Bitmap frame) {

        Bitmap bmOverlay = Bitmap.createBitmap(width, height, bmp.getConfig());

        //draw the bitmap first on canvas, then the topmost bitmap
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp, offsetX, offsetY, null); //draw the bitmap at the given offset
        canvas.drawBitmap(frame, (width-frame.getWidth())/2, (height-frame.getHeight())/2, null); //center frame on screen

        return bmOverlay;
    }

    Bitmap initOverlayBitmap(int drawableId,boolean inverted) {
        Bitmap overlay = BitmapFactory.decodeResource(activity.getResources(), drawableId,overlayOptions);

        // Scales the frame to the width and height fields, so applyFrames must set them before
        // this is called.
        overlay=filters.ResizeBitmap(overlay, height, width);

        System.gc(); //collect unused bitmaps with help of garbage collector
        return overlay;
    }

    Bitmap createFrame(String szoverlay,int width,int height,boolean fit) {
        //create local options to decode bitmaps
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // The pieces are decoded at their pixel size so their widths and heights match the layout
        // math below.
        localOptions.inScaled = false; // Disable real size scaling mode. So it is used as it is.

        localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // inPreferredConfig as ARGB_8888

        Bitmap result; //result bitmap will be returned

        // The four pieces are laid out on a fixed 600x800 portrait canvas and only scaled to the
        // photo's size at the end.
        int overlayW=600;
        int overlayH=800;

        result=Bitmap.createBitmap(overlayW,overlayH,Bitmap.Config.ARGB_8888); //create result bitmap with given width and height

        result.eraseColor(Color.TRANSPARENT);

        //create a canvas from result
        Canvas resultCanvas=new Canvas(result);

        //decode top frame
        int topframei = getResourceInt(szoverlay+"t");
        Bitmap toprs=BitmapFactory.decodeResource(activity.getResources(), topframei,localOptions);
        Rect pieceRect=new Rect();
        pieceRect.left=0;pieceRect.top=0;
        pieceRect.right=overlayW;
        pieceRect.bottom=toprs.getHeight();

        resultCanvas.drawBitmap(toprs,null,pieceRect,null);

        //decode right frame, placed below the top frame
        pieceRect.top=toprs.getHeight();

        int rightframei=getResourceInt(szoverlay+"r");
        Bitmap rightrs=BitmapFactory.decodeResource(activity.getResources(), rightframei,localOptions);
        // The right piece starts right under the top piece and spans its own natural height;
        // pieceRect keeps that top and bottom for the left piece.
        pieceRect.left=overlayW-rightrs.getWidth();
        pieceRect.right=overlayW;
        pieceRect.bottom+=rightrs.getHeight();
        resultCanvas.drawBitmap(rightrs,null,pieceRect,null);

        //decode left frame, same vertical extent as the right frame
        int leftframei=getResourceInt(szoverlay+"l");
        Bitmap leftrs=BitmapFactory.decodeResource(activity.getResources(), leftframei,localOptions);
        int leftpos=0; //start at leftmost pos

        // Only left and right change here, so the left piece shares the right piece's vertical
        // band; this step must stay after the right piece.
        pieceRect.left=leftpos;
        pieceRect.right=leftpos+leftrs.getWidth();

        resultCanvas.drawBitmap(leftrs,null,pieceRect,null);


        //decode bottom frame
        int botframei = getResourceInt(szoverlay+"b");
        Bitmap botrs=BitmapFactory.decodeResource(activity.getResources(), botframei,localOptions);
        leftpos=leftrs.getWidth();

        // The bottom piece fills the gap between the left and right pieces and sits flush with the
        // bottom edge of the 800 px canvas.
        pieceRect.left=leftpos;
        pieceRect.right=overlayW-rightrs.getWidth();
        pieceRect.top=overlayH-botrs.getHeight();
        pieceRect.bottom=overlayH;

        resultCanvas.drawBitmap(botrs,null,pieceRect,null);

        resultCanvas.save();

        //recycle bitmaps

        botrs.recycle();rightrs.recycle();toprs.recycle();leftrs.recycle();

        //if it is landscape bitmap, rotate the overlay to 270
        if(!isPortaraitBitmap && fit) {
            // Only fit frames are rotated, and a square photo counts as landscape here because the
            // portrait test is strictly height > width.
            result=ImageFilters.rotateBitmap(result,270);
        }

        // Width and height are passed height first, the same order frameBlack uses.
        result=filters.ResizeBitmap(result, height, width);

        System.gc(); //collect unused bitmaps with help of garbage collector

        return result;
    }



    int getResourceInt(String szoverlay) {
        // getIdentifier returns 0 when no mipmap matches the name, so each prefix needs "t", "r",
        // "l" and "b" images.
        return activity.getResources().getIdentifier(szoverlay,"mipmap",activity.getPackageName());
    }
}
