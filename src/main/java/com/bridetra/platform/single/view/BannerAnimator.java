/*
 * Plays frame animations described by an animation-list XML resource on an ImageView, with start
 * and finish callbacks. loadFrames hands parsing to FrameParser on a worker thread, which delivers
 * the raw frame bytes on the main looper. showFrame then decodes frames lazily, keeping only the
 * shown frame and the next one as bitmaps and recycling the previous one. playAnimation instead
 * parses and decodes every frame on the calling thread into an AnimationDrawable and steps through
 * it with delayed posts. Both step loops stop once the view shows a different drawable.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BannerAnimator
{
    /**
     * Receives the parsed frames in document order. FrameParser calls it on the main thread.
     */
    public interface FrameLoadListener
    {
        void onLoaded(List<BannerAnimator.Frame> frames);
    }
    /**
     * data holds the encoded image bytes, and drawable the decoded image while the frame is
     * current or next. duration is the delay in milliseconds before advancing, and ready is a
     * meeting flag between the frame's timer and its decoding.
     */
    public static class Frame
    {
        byte[] data;
        Drawable drawable;
        int duration;
        boolean ready = false;

        public Frame()
        {
        }
    }
    /**
     * 加载帧动画图片,并展示
     * @param resId 动画资源文件(xml)
     * @param view 几张图片要添加到哪个View里面
     * @param onStart 可以理解为开始播放回调函数
     * @param onFinish 可以理解为播放结束回调函数
     */
    public static void loadFrames(int resId, final ImageView view, final Runnable onStart, final Runnable onFinish)
    {
        // The callback runs on the main looper, so onStart and showFrames run there, which the
        // Handler in showFrame needs.
        loadFrameList(resId, view.getContext(), new BannerAnimator.FrameLoadListener()
        {
            @Override
            public void onLoaded(List<BannerAnimator.Frame> frames)
            {
                if (onStart != null)
                    onStart.run();
                showFrames(frames, view, onFinish);
            }
        });
    }

    private static void loadFrameList(int resId, Context context, FrameLoadListener listener) {
        parseFramesAsync(resId, context, listener);
    }

    /**
     * 解析动画资源文件,填充到一组Frame数据
     * @param resId
     * @param context
     * @param listener
     */
    private static void parseFramesAsync(int resId, Context context, FrameLoadListener listener) {
        FrameParser parser = new FrameParser(context,resId,listener);
        // Thread.start() executes the parser on a worker thread, so parsing and raw-resource
        // reads happen off the calling thread; the listener is delivered later through a post to
        // the main looper.
        new Thread(parser).start();
    }

    /**
     * 每一个frame中有一个drawable,展示这组frame,就是为了展示这个drawable
     * 该函数从第一张图开始展示
     * @param frames 一组图,每一张图就是一个Frame的成员drawable
     * @param view 那张图要展示到这个view上面
     * @param onFinish 展示完这组图之后的回调函数
     */
    private static void showFrames(List<Frame> frames, final ImageView view, final Runnable onFinish) {
        showFrame(frames, view, onFinish, 0);
    }

    /**
     * 展示这组中的一张图
     * @param frames 这组图
     * @param view 要展示到这个view上
     * @param onFinish 回调函数
     * @param index 要展示这组图的哪一张
     */
    private static void showFrame(final List<Frame> frames, final ImageView view, final Runnable onFinish, final int index) {
        // Frame 0 is decoded here because no earlier step prepared it; each later frame was
        // decoded by the step before it.
        final Frame frame = frames.get(index);
        if (index == 0) {  //解码第一张图
            frame.drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        }
        else{  //释放上一张图的bitmap
            // The previous frame's bitmap is recycled and its state cleared, so at most two
            // decoded frames are held at a time.
            final Frame prev = frames.get(index - 1);
            Bitmap bitmap = ((BitmapDrawable)prev.drawable).getBitmap();
            bitmap.recycle();
            prev.drawable = null;
            prev.ready = false;
        }

        view.setImageDrawable(frame.drawable);
        // Handler() binds to the current thread's looper, so showFrame must run on a looper
        // thread. After the frame's duration the chain advances only if the view still shows this
        // frame; if another drawable has taken over, the chain ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getDrawable() == frame.drawable) {
                    if (index + 1 < frames.size()){ //下面一行理解为,index+1处的这张图已经准备好了,就是说有可能开了一个新线程已经加载到里面去了
                        Frame next = frames.get(index + 1);
                        // ready works as a two-party meeting between this timer and the decoding
                        // step. Whichever finishes second calls showFrame for the next index; the
                        // first only sets the flag.
                        if (next.ready) {
                            showFrame(frames, view, onFinish, index + 1);
                        }
                        else {
                            next.ready = true;
                        }
                    }
                    else if (onFinish != null){
                        onFinish.run();
                    }
                }
            }
        }, frame.duration);

        if (index + 1 < frames.size()) {
            // run() executes the decoding on the current thread before showFrame returns. The next
            // frame is therefore decoded and marked ready before the delayed callback can fire on
            // this looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Frame next = frames.get(index + 1);
                    next.drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(next.data, 0, next.data.length));
                    if (next.ready) {
                        showFrame(frames, view, onFinish, index + 1);
                    }
                    else {
                        next.ready = true;
                    }
                }
            }).run();
        }
    }

    /**
     * 用AnimationDrawable解析动画资源文件,并逐帧展示
     */
    public static void playAnimation(int resId, ImageView v, Runnable onStart, Runnable onFinish, int duration)
    {
        // The AnimationDrawable serves only as a frame container. It is never started, and
        // showAnimationFrame steps through it by hand.
        AnimationDrawable anim = new AnimationDrawable();
        XmlResourceParser parser = v.getContext().getResources().getXml(resId);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                    case 0: break; // START_DOCUMENT;
                    case 2: // START_TAG;
                        // Tags other than item are skipped; continue moves the loop on to
                        // parser.next().
                        if (!parser.getName().equals("item")) continue;
                        Drawable d = null;
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            if (parser.getAttributeName(i).equals("drawable")) {
                                // Compiled XML stores a resource reference as '@' followed by the
                                // decimal id, so dropping the first character yields the id of the
                                // raw frame image.
                                int frameResId = Integer.parseInt(parser.getAttributeValue(i).substring(1));
                                byte[] data = IOUtils.toByteArray(v.getContext().getResources().openRawResource(frameResId));
                                d = new BitmapDrawable(v.getContext().getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
                            }
                            else if (parser.getAttributeName(i).equals("duration")) {
                                // 没有写duration的帧沿用上一帧的时长
                                duration = parser.getAttributeIntValue(i, 66);
                            }
                        }
                        // An unparsable duration attribute gives 66 ms, and items before the first
                        // duration attribute use the caller's argument. d stays null for an item
                        // without a drawable attribute.
                        anim.addFrame(d, duration);
                }
            }
        }
        catch (IOException e) {
        }
        catch (XmlPullParserException e) {
        }

        // Parse errors are swallowed, so playback starts with whatever frames were added before
        // the failure.
        if (onStart != null) onStart.run();
        showAnimationFrame(anim, v, onFinish, 0);
    }

    private static void showAnimationFrame(final AnimationDrawable anim, final ImageView v, final Runnable onFinish, final int index) {
        // Same step loop as showFrame but without decoding. Each frame stays for
        // anim.getDuration(index) ms, and after the last one onFinish runs if the view still shows
        // it.
        final Drawable frame = anim.getFrame(index);
        v.setImageDrawable(frame);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v.getDrawable() == frame) {
                    if (index + 1 < anim.getNumberOfFrames()) {
                        showAnimationFrame(anim, v, onFinish, index + 1);
                    }
                    else if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }
        }, anim.getDuration(index));
    }
}
