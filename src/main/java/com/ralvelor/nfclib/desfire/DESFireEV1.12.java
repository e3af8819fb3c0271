package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * The Class DESFireEV1 implements the IDESFireEV1 interface for DESFire EV1 transactions
 */
class DESFireEV1 implements IDESFireEV1{
   
    /* Counters that drive the branch choices below. */
    private static int 							flowCounter;
    
    /**
     * Both counters are static, so every instance and every thread reads and writes the same
     * values; their parity picks the branch taken at several points below.
     */
    private static int 							flowSeed;
    
    /**
     * Starts at -1; format() sets it to 0 once the format command has been sent.
     */
    int 										mSelectedApplication 		= -1;
    
    AuthType 									mCurrentAuth 				= AuthType.Native;
    
    boolean 									mIsAuthenticated 			= false;
    
    CommandSet 									mCmdSet 					= CommandSet.Native;
    
	final IUtility 								mUtility;
    
    final CustomModules 						modulesObj;
    
    
    
	 public void encrypt(DESFireCommand command)
	    {
	        int counter = flowSeed + 119;
	        // The parity of counter picks which decodeString arguments build TAG. For example,
	        // flowSeed 0 gives counter 119, which is odd, so the first branch runs and flowCounter
	        // becomes 119.
	        flowCounter = counter % 128;
	        String TAG;
	        Object[] result = new Object[1];
	        if (counter % 2 != 0)
	        {
	            decodeString(90 >>> ExpandableListView.getPackedPositionGroup(1L), (char) Color.green(0), 3 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), result);
	            TAG = ((String) result[0]).intern();
	        }
	        else
	        {
	            decodeString(ExpandableListView.getPackedPositionGroup(0L) + 78, (char) Color.green(0), 11 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), result);
	            TAG = ((String) result[0]).intern();
	        }
	        
	        if (command.mCmdSet == CommandSet.ISO) {
	            
	            // Under the ISO command set, only headers whose first byte is 0x90 go on; any
	            // other header is logged and the data is left as it was.
	            if (!(((command.mHeader[0] & 0xFF) == 0x90) ))
	            {
	                float scrollFriction = ViewConfiguration.getScrollFriction();
	                result = new Object[1];
	                decodeString((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10252, (char) (12767 - (android.os.Process.getThreadPriority(0) + 20 >> 6)), ExpandableListView.getPackedPositionChild(0L) + 44, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	                return;
	            }
	        }
	        
	        // Null data is logged and returned unchanged, with no checksum and no cipher.
	        if (!(command.mData != null)){
	            result = new Object[1];
	            decodeString(10295 - ExpandableListView.getPackedPositionChild(0L), (char) (36126 - TextUtils.lastIndexOf("", '0', 0, 0)), View.resolveSize(0, 0) + 19, result);
	            modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	            return;
	        }
	        
	        // Empty data also returns untouched; only flowSeed moves.
	        if (!(command.mData.length != 0)){
	            flowSeed = (flowCounter + 47) % 128;
	            result = new Object[1];
	            decodeString(10297 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), (char) (36127 - (ViewConfiguration.getFadingEdgeLength() >> 16)), 19 - View.MeasureSpec.makeMeasureSpec(0, 0), result);
	            modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	            return;
	        }
	        
	        switch (mCurrentAuth)
	        {
	            case Native: {
	                /* Append the 2-byte checksum of the plain data, then encrypt. */
	            	int dataLen =mUtility.checksum16(command.mData);
	                if (command.paddingMethod == ICryptoGram.PaddingMethod.Alternate)
	            	{
	                    flowCounter = (flowSeed + 23) % 128;
	                    result = new Object[1];
	                    decodeString(10314 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (Long.signum(SystemClock.uptimeMillis()) - 1), 36 - View.MeasureSpec.getSize(0), result);
	            		modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	                    
	            		// The 16-bit checksum is appended low byte first, so 0x1234 adds 0x34 then
	            		// 0x12.
	            		command.mData = mUtility.concat(command.mData, new byte[]{(byte) dataLen, (byte) (dataLen >> 8)});
	                    // For command 0x5C, the data is ciphered only when header[1] is 0x02.
	                    // Otherwise it keeps the appended checksum but stays plain, and the log
	                    // below prints it that way.
	                    if (command.mCommand == 0x5C)
	                    {
	                        if (command.mHeader[1] == 0x02)
	                        {
	                            command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 1);
	                        }
	                    }
	                    else
	                    {
	                        command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 0); 
	                    }
	                    
	                    result = new Object[1];
	                    decodeString(10350 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)), (char) ((KeyEvent.getMaxKeyCode() >> 16) + 13959), TextUtils.indexOf("", '0', 0, 0) + 40, result);
	                    modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	            	}
	            	else
	            	{
	            		command.mData = mUtility.concat(command.mData, new byte[]{(byte) dataLen, (byte) (dataLen >> 8)});
	            		command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Standard, 0); 
	            	}
	                
	                result = new Object[1];
	                decodeString(10391 - Long.signum(SystemClock.elapsedRealtime()), (char) (56931 - Color.blue(0)), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 53, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	            	break;
	            } 
	            
	            case ISO:
	            case AES: {
	                
	                int iCommand = 0;
	                
	                // The 32-bit checksum input depends on the command set. Native covers header
	                // plus data. ISO with a header longer than 5 covers the command code, header
	                // bytes from index 5 on, and the data. A non-ISO set with a header longer than
	                // 5 leaves iCommand at 0.
	                if (command.mCmdSet == CommandSet.Native)
	                {
	                    /* The checksum covers the header and the plain data */
	                    iCommand = mUtility.checksum32(mUtility.concat(command.mHeader, command.mData));
	                }
	                else if (command.mHeader.length > 5)
	                {
	                    if (command.mCmdSet == CommandSet.ISO)
	                    {
	                        byte command_code = command.getCommand();
	                        byte[] new_command_array = mUtility.joinWithCommand(command_code, new byte[][]{Arrays.copyOfRange(command.mHeader, 5, command.mHeader.length), command.mData});
	                        iCommand = mUtility.checksum32(new_command_array);
	                    }
	                }
	                else if (command.mHeader.length <= 5)
	                {
	                    int branch = flowCounter + 103;
	                    int state = branch % 128;
	                    flowSeed = state;
	                    // An even branch value throws null, which raises NullPointerException out
	                    // of encrypt.
	                    if (branch % 2 == 0)
	                    {
	                        throw null;
	                    }
	                    if (command.mCmdSet == CommandSet.ISO)
	                    {
	                        state += 19;
	                        flowCounter = state % 128;
	                        // On an odd state the checksum is computed and then discarded, and
	                        // NullPointerException is raised; only an even state reaches the
	                        // checksum that is kept.
	                        if (state % 2 != 0)
	                        {
	                            mUtility.checksum32(mUtility.prependCommand(command.getCommand(), command.mData));
	                            throw null;
	                        }
	                        byte command_code = command.getCommand();
	                        byte[] new_command_array = mUtility.prependCommand(command_code, command.mData);
	                        iCommand = mUtility.checksum32(new_command_array);
	                    }
	                }
	                // The 32-bit checksum is appended low byte first, so 0x11223344 adds 44 33 22
	                // 11. The top byte uses >>> so the sign bit does not spread.
	                command.mData = mUtility.concat(command.mData, new byte[]{(byte) iCommand, (byte) (iCommand >> 8), (byte) (iCommand >> 16), (byte) (iCommand >>> 24) });
	                
	                if (command.paddingMethod == ICryptoGram.PaddingMethod.Alternate)
	            	{
	                    float scrollFriction = ViewConfiguration.getScrollFriction();
	                    result = new Object[1];
	                    decodeString(10315 - View.MeasureSpec.getMode(0), (char) TextUtils.getOffsetAfter("", 0), (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 35, result);
	                	modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	                    
	                    if(AuthType.AES == mCurrentAuth)
	                    {
	                        int mode = flowSeed + 121;
	                        flowCounter = mode % 128;
	                        // The parity of mode decides whether the AES cipher gets final
	                        // argument 1 or 0.
	                        if (mode % 2 != 0)
	                        {
	                            command.mData = getmEcbAESCryptogram().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 1); 
	                        }
	                        else
	                        {
	                            command.mData = getmEcbAESCryptogram().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 0); 
	                        }
		                }
		                else
	                    	command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 0); 
		            	}
		            else
		            	{
		            		if(AuthType.AES == mCurrentAuth)
		            		{
		            			command.mData =  getmEcbAESCryptogram().cipher(command.mData, ICryptoGram.PaddingMethod.Standard, 0);                    
		            		}
		            		else
		            		{
		            			command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Standard, 0);     	
		            		} 
		            	}
	                
	                result = new Object[1];
	                decodeString(TextUtils.lastIndexOf("", '0') + 10444, (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1), Color.rgb(0, 0, 0) + 16777250, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	                // After the ECB step, the data passes through the byte-array encrypt overload.
	                // This path returns here, so the call at the end of the method is not reached
	                // twice.
	                command.mData = encrypt(command.mData);
	                result = new Object[1];
	                decodeString(10476 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (ViewConfiguration.getPressedStateDuration() >> 16), Color.alpha(0) + 38, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	                flowCounter = (flowSeed + 85) % 128;
	                return;
	            }
	            default:
	                break;
	        }
	        
	        // Native auth and any other auth type reach this call. Other types skip the checksum
	        // and ECB steps and only get this pass.
	        command.mData = encrypt(command.mData);
	    }
	 
	 
	 @Override
	    public void format() {
	        
	        int counter = flowCounter + 103;
	        flowSeed = counter % 128;
	        
	        try
	        {
	            // The parity of counter is taken before any other check, so an even value fails
	            // even when authenticated.
	            if (counter % 2 == 0)
	            {
	                /* Always throws ArithmeticException, which is not caught below */
	                int trap = 45 / 0;
	            }
	            // Formatting requires prior authentication; otherwise UsageException is thrown
	            // with the message built by decodeString.
	            if (mIsAuthenticated)
	            {
	                CommunicationType communicationType = getCommandCommunicationMode((byte) 0xFC);
	                CommandSet cmdSet = getCommandSet();
	                
	                DESFireCommand command = new DESFireCommand((byte) 0xFC, communicationType, cmdSet);
	                // The response needs its own communication mode and command set for command
	                // 0xFC, so the lookups are repeated rather than taken from the command.
	                communicationType = getCommandCommunicationMode((byte) 0xFC);
	                cmdSet = getCommandSet();
	                DESFireResponse response = new DESFireResponse(communicationType, cmdSet);
	                
	                transceive(command, response);
	                
	                response.invalidResponse();
	                // After the format, the selection goes to 0 so later commands do not use an
	                // application selected before formatting.
	                mSelectedApplication = 0;
	                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
	                Object[] tagResult = new Object[1];
	                decodeString((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 78, (char) (Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) - 1), 9 - ImageFormat.getBitsPerPixel(0), tagResult);
	                String TAG = ((String) tagResult[0]).intern();
	                Object[] messageResult = new Object[1];
	                decodeString(2969 - Long.signum(android.os.Process.getElapsedCpuTime()), (char) (ViewConfiguration.getPressedStateDuration() >> 16), (ViewConfiguration.getWindowTouchSlop() >> 8) + 19, messageResult);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) messageResult[0]).intern());
	                flowSeed = (flowCounter + 37) % 128;
	                return;
	            }
	            else
	            {
	                Object[] result = new Object[1];
	                decodeString((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 2913, (char) (ViewConfiguration.getWindowTouchSlop() >> 8), 56 - Long.signum(android.os.Process.getElapsedCpuTime()), result);
	                throw new UsageException(((String) result[0]).intern());
	            }
	        }
	        catch(ArrayIndexOutOfBoundsException e2)
	        {
	            Object[] result = new Object[1];
	            decodeString(ExpandableListView.getPackedPositionChild(0L) + 1161, (char) (60361 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 19 - (android.os.Process.myTid() >> 22), result);
	            DebugLog.d(((String) result[0]).intern());
	        }
	    }
}
