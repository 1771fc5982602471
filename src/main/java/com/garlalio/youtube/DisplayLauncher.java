/*
 * Runs as a standalone process under the shell uid and drives a phone display panel for an app
 * that controls it over a loopback socket. main checks a 64-hex token, reads the target package,
 * and passes a DisplayController binder to that package's provider through attachDisplayProvider.
 * It then answers one request at a time (PING, PAUSE, PANEL_OFF, PHONE_PANEL_OFF, SCREEN_ON, IDLE,
 * STOP) with READY, DARK or FALLBACK. A SwipeGate, the optional panel controller, the lease flag
 * and the hold flag carry state between requests, and checkKeyguardUnlocked queries the
 * phone-state binder the provider returns. A status code goes to the lifecycle receiver before the
 * process exits.
 */
package com.garlalio.youtube;

import android.annotation.SuppressLint;
import android.content.AttributionSource;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.garlalio.internal.CipherStrings;
import com.garlalio.internal.ErrorFormatter;
import com.garlalio.internal.ErrorThrower;
import com.garlalio.internal.HelperProcessMonitor;
import com.garlalio.internal.InternalPanelController;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.ProjectionUtils;
import com.garlalio.internal.SwipeGate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

@SuppressLint({"PrivateApi","DiscouragedPrivateApi","BlockedPrivateApi","SoonBlockedPrivateApi"})
final class DisplayLauncher {
    public static void main(String[] args) {
        // Returns silently unless the uid is 2000 and there are exactly two arguments: a port
        // number and a 64-character lowercase hex token.
        if(android.os.Process.myUid()!=2000||args.length!=2||!args[1].matches("[a-f0-9]{64}"))return;
        // code is the status the finally block sends to lifecycle: 1 for a normal run, 2 for EOF,
        // 3 for a read timeout, 4 for other IO errors and 5 for anything else.
        ResultReceiver lifecycle=null;int code=1;
        try(Socket socket=new Socket()){
            // After the 5-second connect, the 6-second read timeout means a peer that stays silent
            // ends the session with SocketTimeoutException.
            socket.connect(new InetSocketAddress("127.0.0.1",Integer.parseInt(args[0])),5000);
            socket.setSoTimeout(6000);socket.setTcpNoDelay(true);DataInputStream in=new DataInputStream(socket.getInputStream());
            // The token is sent first, and the peer must answer START and then the package name
            // before anything else happens.
            DataOutputStream out=new DataOutputStream(socket.getOutputStream());out.writeUTF(args[1]);out.flush();
            if(!"START".equals(in.readUTF()))return;String packageName=in.readUTF();
            // Only names ending in ".launcher.display" pass, such as "a.b.launcher.display";
            // "a.b.launcher" is rejected.
            if(!packageName.matches("[A-Za-z0-9_.]+\\.launcher\\.display"))return;
            // AttributionSource exists only from API 31, so older releases pass null.
            Context context=ProjectionUtils.getShellContext();AttributionSource attributionSource=Build.VERSION.SDK_INT<31?null:context.getAttributionSource();
            try(DisplayController display=new DisplayController(context)){
                // The panel controller is optional; without it every request is answered with FALLBACK.
                InternalPanelController panel=null;try{panel=new InternalPanelController();}catch(Exception ignored){}
                // Binding panel as a resource closes it when the session ends; a null resource is
                // simply skipped.
                try(InternalPanelController owned=panel){
                    Bundle extras=new Bundle();extras.putBinder("display",display);Bundle result=attachDisplayProvider(packageName,args[1],extras,attributionSource);
                    // A missing result or accepted=false ends the run without sending READY or
                    // STOPPED.
                    if(result==null||!result.getBoolean("accepted"))return;
                    // lifecycle first gets code 0 with the process stat. If that send fails,
                    // lifecycle is dropped so finally sends nothing. lease starts true only when
                    // the panel controller was built.
                    ILauncherPhoneState phoneState=ILauncherPhoneState.Stub.asInterface(result.getBinder("phone_state"));try{lifecycle=(ResultReceiver)result.getParcelable("lifecycle");if(lifecycle!=null)lifecycle.send(0,HelperProcessMonitor.readSelfStat());}catch(RuntimeException ignored){lifecycle=null;}display.ownerUid=result.getInt("uid",-1);SwipeGate gate=new SwipeGate();out.writeUTF("READY");out.flush();boolean lease=panel!=null;boolean hold=false;String lastFallback="";
                    // IDLE always resets the gate, hold and the fallback text, and replies READY.
                    for(String request;;){request=in.readUTF();if("STOP".equals(request))break;if("IDLE".equals(request)){if(panel!=null)panel.close();gate=new SwipeGate();out.writeUTF("READY");out.flush();hold=false;lastFallback="";continue;}
                        // SCREEN_ON re-acquires the projection lock only when the panel is off.
                        // Any panel exception revokes lease for the rest of the session.
                        if("SCREEN_ON".equals(request)){if(lease){try{panel.close();if(!panel.isScreenOn())panel.acquireProjectionLock();panel.setScreenOn(false);gate=new SwipeGate();hold=false;lastFallback="";}catch(Exception firstException){panel.close();lastFallback=ErrorFormatter.describeThrowable(firstException);lease=false;}}out.writeUTF(lease?"READY":"FALLBACK");out.flush();continue;}
                        // An unknown request throws, which reaches the catch below: the peer gets
                        // UNSUPPORTED P01 and code becomes 5.
                        final boolean pause="PAUSE".equals(request);final boolean panelOff="PANEL_OFF".equals(request)||"PHONE_PANEL_OFF".equals(request);if(panelOff)hold="PHONE_PANEL_OFF".equals(request);if(!pause&&!panelOff&&!"PING".equals(request))throw new IllegalArgumentException("Unknown request");
                        if(!panelOff&&!gate.active&&display.flags==0){if(panel!=null)panel.close();gate=new SwipeGate();out.writeUTF("FALLBACK");out.flush();code=1;continue;}
                        // In live mode the gate decides the action, and PAUSE on an unarmed gate
                        // maps to 1. PANEL_OFF arms the gate (5) only if the panel is on, the
                        // phone is unlocked and the screens match; otherwise it locks the gate
                        // (6). While armed, a re-check emits 2 every 2000 ms: with lastEmitTime
                        // 1000 and observedTime 3500 the gap is 2500, so action is 2 and
                        // lastEmitTime becomes 3500.
                        if(lease){try{boolean panelOn=panel.isScreenOn();long observedTime=SystemClock.uptimeMillis();int action;boolean live=!panelOff&&!gate.active;if(live&&pause)action=gate.armed?gate.update(observedTime,panelOn):1;else if(live)action=gate.update(observedTime,panelOn);else{boolean keyguardUnlocked=checkKeyguardUnlocked(phoneState);boolean screenMatches=(hold&&!pause)||display.allDisplaysOn();if(panelOff){gate.active=true;if(panelOn&&keyguardUnlocked&&screenMatches){gate.armed=true;gate.locked=false;gate.lastEmitTime=observedTime;action=5;}else{gate.armed=false;gate.locked=true;action=6;}}else if(gate.active&&gate.armed){if(!panelOn||!keyguardUnlocked||!screenMatches){gate.armed=false;gate.locked=true;action=6;}else if(observedTime-gate.lastEmitTime>=2000){gate.lastEmitTime=observedTime;action=2;}else action=1;}else action=1;if(action==6)lastFallback=ErrorFormatter.describeThrowable(new IllegalStateException(!keyguardUnlocked?"Phone is locked":!panelOn?"Phone is asleep":"Pane display is off"));else if(panelOff)lastFallback="";}
                            // item 2 waits 500 ms after taking the projection lock before leaving
                            // panel mode; item values outside 1 to 5 change nothing.
                            int item=MathUtil.decrement(action);if(item==1)panel.setScreenOn(gate.active);else if(item==2){panel.acquireProjectionLock();SystemClock.sleep(500);panel.setPanelMode(false);}else if(item==3){panel.acquireProjectionLock();panel.setPanelMode(true);}else if(item==4){panel.setScreenOn(true);panel.setPanelMode(false);}else if(item==5)panel.close();}catch(Exception firstException){panel.close();lastFallback=ErrorFormatter.describeThrowable(firstException);lease=false;}}
                        // A lost lease or a locked gate gives FALLBACK plus any saved detail, such
                        // as "FALLBACK Phone is locked"; otherwise the reply is DARK when armed
                        // and READY when not.
                        String reply=lease&&!gate.locked?(gate.armed?"DARK":"READY"):"FALLBACK";out.writeUTF(reply+("FALLBACK".equals(reply)&&!lastFallback.isEmpty()?" "+lastFallback:""));out.flush();code=1;}
                }
            }catch(Exception startupException){code=startupException instanceof EOFException?2:startupException instanceof SocketTimeoutException?3:startupException instanceof IOException?4:5;out.writeUTF("UNSUPPORTED P01 "+ErrorFormatter.describeThrowable(startupException));out.flush();return;}
            // Only a STOP request reaches this line.
            out.writeUTF("STOPPED");out.flush();
        }catch(Exception replyException){if(code==5)code=replyException instanceof EOFException?2:replyException instanceof SocketTimeoutException?3:replyException instanceof IOException?4:5;}finally{if(lifecycle!=null)try{lifecycle.send(code,Bundle.EMPTY);}catch(RuntimeException ignored){}System.exit(0);}
    }

    // A null binder or any remote failure becomes IllegalStateException, so in the request loop a
    // failed keyguard check revokes the lease.
    public static boolean checkKeyguardUnlocked(ILauncherPhoneState binder){try{if(binder==null)throw new IllegalStateException("Keyguard check unavailable");return binder.isPhoneUnlocked();}catch(RemoteException|RuntimeException firstException){throw new IllegalStateException("Keyguard check unavailable",firstException);}}

    // Gets the provider through the activity manager, using a new Binder as the holder token with
    // the tag "cva:display", then calls "attach" with the signature for the running API level. The
    // holder is released in finally even if the call throws. With no provider holder, ErrorThrower
    // reports "Display provider unavailable".
    public static Bundle attachDisplayProvider(String packageName,String token,Bundle extras,Object source)throws ClassNotFoundException,IllegalAccessException,NoSuchFieldException,NoSuchMethodException,InvocationTargetException{Object activityManager=Class.forName(CipherStrings.decryptedText01).getMethod(CipherStrings.decryptedText44).invoke(null);Class<?> activityManagerClass=Class.forName(CipherStrings.decryptedText02);Binder holder=new Binder();Object providerHolder=activityManagerClass.getMethod(CipherStrings.decryptedText54,String.class,int.class,IBinder.class,String.class).invoke(activityManager,packageName,0,holder,"cva:display");if(providerHolder!=null){try{Object provider=providerHolder.getClass().getField(CipherStrings.decryptedText55).get(providerHolder);Class<?> providerClass=Class.forName(CipherStrings.decryptedText53);return Build.VERSION.SDK_INT>=31?(Bundle)providerClass.getMethod("call",AttributionSource.class,String.class,String.class,String.class,Bundle.class).invoke(provider,source,packageName,"attach",token,extras):Build.VERSION.SDK_INT==30?(Bundle)providerClass.getMethod("call",String.class,String.class,String.class,String.class,String.class,Bundle.class).invoke(provider,"com.android.shell",null,packageName,"attach",token,extras):(Bundle)providerClass.getMethod("call",String.class,String.class,String.class,String.class,Bundle.class).invoke(provider,"com.android.shell",packageName,"attach",token,extras);}finally{activityManagerClass.getMethod(CipherStrings.decryptedText56,String.class,IBinder.class).invoke(activityManager,packageName,holder);}}ErrorThrower.throwIllegalState("Display provider unavailable");return null;}
}
