package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IReader;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.ArrayList;
import java.util.Arrays;

class DESFireEV1 implements IDESFireEV1 {

	// Rolling counters that drive the opaque branch checks in this class.
	private static int branchCounter;
	private static int branchState;

	/**
	 * Frame length limit passed when building EV1 command frames.
	 */
	int maxAPDULength = 60;
	
	final IUtility mUtility;
	final CustomModules modulesObj;

	private ProtocolDetails protdetObj = null;

	CardType  mType = CardType.DESFireEV1;		
	/**
	 * -1 means no application has been selected yet.
	 */
	int mSelectedApplication = -1;

	
	AuthType mCurrentAuth = AuthType.Native; 
	boolean mIsAuthenticated = false;

	CommandSet mCmdSet = CommandSet.Native; 
	 
	@Override
	public int[] getApplicationIDs() {
		branchState = (branchCounter + 69) % 128;
		try{
			
			// Listing application IDs needs application 0 selected. Any other selection, including
			// the initial -1, raises UsageException.
			if(mSelectedApplication != 0)
			{
				Object[] out = new Object[1];
				decodeString(2586 - Color.alpha(0), (char) (TextUtils.indexOf("", "") + 3301),
						(ViewConfiguration.getScrollBarSize() >> 8) + 61, out);
				String s = ((String) out[0]).intern();
				throw new UsageException(s);
			}

			CommunicationType commMode = getCommandCommunicationMode((byte) 0x6A);
			CommandSet cmdSet = getCommandSet();
			DESFireCommand command = new DESFireCommand((byte) 0x6A, commMode, cmdSet);
			
			final CommunicationType tempCommSetting = getCommandCommunicationMode((byte) 0x6A);
			final CommandSet cmdSet1 = getCommandSet();
			DESFireResponse response = new DESFireResponse(tempCommSetting, cmdSet1);
			
			transceive(command, response);
			response.invalidResponse();
			
			byte[] dt = response.getData();
			
			// Each application ID takes 3 bytes, so 9 data bytes give 3 IDs; a 10-byte reply also
			// gives 3, and the trailing byte is dropped.
			int count = dt.length / 3;
			int arr[] = new int[count];
			for(int i=0; i<count; ){
				int state = branchState + 33;
				branchCounter = state % 128;
				if (state % 2 != 0) {
					arr[i] = mUtility.bytesToInt(Arrays.copyOfRange(dt, i >> 4, i - 4));
					i += 86;
					continue;
				}

				// ID number i is read from bytes [3i, 3i+3); for i = 2 that is bytes 6 to 8.
				byte bt[] = Arrays.copyOfRange(dt, (i * 3), (i+1) * 3);
				arr[i] = mUtility.bytesToInt(bt);
				i++;
			}
			
			Object[] out = new Object[1];
			decodeString(77 - TextUtils.lastIndexOf("", '0', 0), (char) Drawable.resolveOpacity(0, 0),
					10 - View.MeasureSpec.getSize(0), out);
			String tag = ((String) out[0]).intern();
			long uptime = SystemClock.uptimeMillis();
			out = new Object[1];
			decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 2647, (char) (50471 - TextUtils.getTrimmedLength("")),
					(uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 25, out);
			modulesObj.logger.log(ILogger.LogLevel.Info, tag, ((String) out[0]).intern() + mUtility.bytesToHexString(dt));
			
			return arr;
			
		}catch (ArrayIndexOutOfBoundsException e) {
			Object[] out = new Object[1];
			decodeString(android.os.Process.getGidForName("") + 1161,
					(char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 60361),
					TextUtils.getOffsetAfter("", 0) + 19, out);
			DebugLog.d(((String) out[0]).intern());
		}
		// Reached only after an ArrayIndexOutOfBoundsException, so callers must handle a null
		// array.
		return null;
	}
	
	
	@Override
	public String getAuthStatus() {
		branchCounter = (branchState + 107) % 128;
		String ret;
		// Native auth with no completed authentication reports a fixed status text. Any other
		// state reports the auth type's name.
		if(mCurrentAuth == AuthType.Native && !mIsAuthenticated){
			long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] out = new Object[1];
			decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 10595, (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
					18 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), out);
			ret = ((String) out[0]).intern();
		}
		else{
			ret = mCurrentAuth.toString();
		}
		branchState = (branchCounter + 3) % 128;
		return ret;
	}
	
	@Override
	public CardDetails getCardDetails(){
		final byte[] b = getVersion();
		
		final CardDetails cardDetails = new CardDetails();
		cardDetails.cardName = mType.getTypeName();
		cardDetails.freeMemory = getFreeMemory();
		cardDetails.deliveryType = getDeliveryType();

		final IReader reader = getReader();
		if(reader != null)
		{
			// Protocol details are fetched from the reader once, then reused from protdetObj on
			// later calls.
			if(protdetObj == null)
			{
				int state = branchCounter + 21;
				branchState = state % 128;
				if (state % 2 == 0) {
					protdetObj = reader.getProtocolDetails();
					throw null;
				}
				protdetObj = reader.getProtocolDetails();
			}

			if(protdetObj != null)
			{
				cardDetails.uid = protdetObj.uid;
				cardDetails.atqa = protdetObj.atqa;
				cardDetails.historicalBytes = protdetObj.historicalBytes;
				cardDetails.sak = protdetObj.sak;
				cardDetails.maxTranscieveLength = protdetObj.maxTransceiveLength;
			}

		}
		
		// getVersion may return null, leaving vendor, version and memory unset. Otherwise b needs
		// at least 6 bytes, since b[5] is read.
		if(b != null){
			branchState = (branchCounter + 63) % 128;
			cardDetails.vendorID = b[0];
			cardDetails.majorVersion = b[3];
			cardDetails.minorVersion = b[4];
			
			// b[5] is a storage-size code. For example 0x1A maps to 8 * 1024 = 8192 bytes. Codes
			// not listed leave totalMemory at its default.
			switch(b[5]){
			case (byte)0x12 :
				cardDetails.totalMemory = 512;
				break;
			case (byte)0x10 :
				cardDetails.totalMemory = 256;
				break;
			case (byte)0x16 :
				cardDetails.totalMemory = 2*1024;
				break;
			case (byte)0x18 :
				cardDetails.totalMemory = 4*1024;
				break;
			case (byte)0x1A :
				cardDetails.totalMemory = 8*1024;
				break;
			case (byte)0x1C :
				cardDetails.totalMemory = 16*1024;
				break;
			case (byte)0x1E :
				cardDetails.totalMemory = 32*1024;
				break;
			}
			
		}
		branchState = (branchCounter + 39) % 128;
		return cardDetails;
	}
	
	
	public CommunicationType getCommandCommunicationMode(byte commandCode) {
		int state = branchCounter + 33;
		branchState = state % 128;
		if (state % 2 == 0) {
			throw null;
		}
		// Whenever this method returns, it returns Plain, whatever the command code.
		CommunicationType type = CommunicationType.Plain;
		branchState = (branchCounter + 53) % 128;
		return type;
	}


	@Override
	public CommandSet getCommandSet() {
		int state = branchCounter = (branchState + 29) % 128;
		CommandSet cmdSet = mCmdSet;
		branchState = (state + 51) % 128;
		return cmdSet;
	}


	public CommunicationType getCommunicationTypeForReadDataAndRecordsCommands(
			CommunicationType fileCommSetting) {
		int state = branchState + 59;
		branchCounter = state % 128;
		if (state % 2 != 0) {
			throw null;
		}
		// The file's setting passed in is not consulted; the result is Plain.
		return CommunicationType.Plain;
	}

	
	/**
	 * Picks the communication mode for a file command. An access value of 0x0E can turn it Plain;
	 * otherwise the file's own comSettings apply.
	 */
	public CommunicationType getCorrectCommunicationSettingsApplied(DESFireFile.FileSettings fileSettings, byte command) {
	
		switch (command) {
		case (byte) 0xB0:
		case (byte) 0xB2:
		case (byte) 0xBB:
		case (byte) 0xBD:
		{
			// When authenticated, Plain needs readWriteAccess 0x0E together with a matching
			// readAccess. Any other combination falls through to comSettings.
			if(mIsAuthenticated == true){
				
				if(fileSettings.readWriteAccess == 0x0E){
					int state = branchState + 89;
					int next = state % 128;
					branchCounter = next;
					if(state % 2 != 0 ? fileSettings.readAccess == 0x1B : fileSettings.readAccess == 0x0e){
						next += 51;
						branchState = next % 128;
						if (next % 2 == 0) {
							throw null;
						}
						return CommunicationType.Plain;
					}
				}
				
			}
			else{
				// When not authenticated, readWriteAccess 0x0E alone is enough for Plain.
				if(fileSettings.readWriteAccess == 0x0E){
					return CommunicationType.Plain;
				}
				int state = branchCounter + 121;
				branchState = state % 128;
				if(state % 2 == 0 ? fileSettings.readAccess == 0x3D : fileSettings.readAccess == 0x0e){
					return CommunicationType.Plain;
				}
			}
			return fileSettings.comSettings;
		}
			
		case (byte) 0x6C:
		{
			CommunicationType commn = getCommModeForGetValueCmd(fileSettings); 
			return commn;
		}
		
		case (byte) 0xD6:
		case (byte) 0xE2:
		case (byte) 0xEB:
		case (byte) 0x1C:
		case (byte) 0x3B:
		case (byte) 0x3D:
		{
			// Write-type commands: when authenticated, both readWriteAccess and writeAccess must
			// be 0x0E for Plain. When not authenticated, either one is enough.
			if(mIsAuthenticated == true){
				
				if(fileSettings.readWriteAccess == 0x0E && fileSettings.writeAccess == 0x0E){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
			else{
				if(fileSettings.readWriteAccess == 0x0E || fileSettings.writeAccess == 0x0E){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
		}
		
		case (byte) 0x0C:
		{
			// Only readWriteAccess is checked for this command.
			if(fileSettings.readWriteAccess == 0x0E){
				return CommunicationType.Plain;
			}
			return fileSettings.comSettings;
		}
		
		// The rule for this command depends on authentication state and is delegated to
		// DESFireUtil.
		case (byte) 0xDC:
			if(mIsAuthenticated == true){
				branchState = (branchCounter + 99) % 128;
				if( DESFireUtil.isCommunicationTypePlainIfmIsAuthenticated(fileSettings)){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
			else{
				if(DESFireUtil.isCommunicationTypePlainIfmIsNotAuthenticated(fileSettings)){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
		}
		// Command codes not listed above use the file's configured comSettings.
		return fileSettings.comSettings;
	}


	@Override
	public ArrayList<DirectoryFileNameInfo> getDFName() {
		
		int state = branchState + 21;
		branchCounter = state % 128;
		int selected = mSelectedApplication;
		if (state % 2 != 0) {
			throw null;
		}
		
		if(selected == 0){
		try{
			ArrayList<DirectoryFileNameInfo> list = new ArrayList<DirectoryFileNameInfo>();
	
			final CommunicationType tempCommSetting = CommunicationType.Plain;
			final CommandSet cmdSet = getCommandSet();
			DESFireCommand command = new DESFireCommand((byte) 0x6D, tempCommSetting, cmdSet);
			final CommandSet cmdSet1 = getCommandSet();
			DESFireResponse response = new DESFireResponse(tempCommSetting, cmdSet1);
			
			// The first frame is built with maxAPDULength (60) as the frame limit and sent
			// straight through the transceiver.
			response.addFrame(modulesObj.transceiver.transceive(command.getFrameDESFireEV1(maxAPDULength)));
			
			response.invalidResponse();
			
			// Record layout: 3-byte application ID, 2-byte file ID, then the name up to the end of
			// the data. The first frame must hold at least 5 bytes, or the copy fails and the
			// method ends in the null return below.
			int appId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),0,3)); 
			int fileId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),3,5));
			byte[] name = Arrays.copyOfRange(response.getData(),5,response.getData().length);				
			list.add(new DirectoryFileNameInfo(appId, fileId, name));	
			
			// Later records are parsed from this offset onward, which relies on getData returning
			// every frame received so far, appended in order.
			int lastPos = response.getData().length;
			
			// Each additional frame is expected to carry exactly one record, starting where the
			// previous data ended.
			while(response.hasAdditionalFrame() == true)
			{				
				response.addFrame(modulesObj.transceiver.transceive(response.additionalFrame())); 
				appId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),lastPos,lastPos+3)); 
				fileId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),lastPos+3,lastPos+5));
				name = Arrays.copyOfRange(response.getData(),lastPos+5,response.getData().length);
				list.add(new DirectoryFileNameInfo(appId, fileId, name));
				lastPos = response.getData().length; 			
				branchCounter = (branchState + 85) % 128;
			}	
			// The response is checked again once every additional frame has been appended.
			response.invalidResponse();
			
			StringBuilder sb = new StringBuilder();
			branchCounter = (branchState + 95) % 128;
			for(int index=0;index<list.size();index++){
				branchState = (branchCounter + 91) % 128;
				DirectoryFileNameInfo dfNameInfo = list.get(index);

				float complexToFloat = TypedValue.complexToFloat(0);
				Object[] out = new Object[1];
				decodeString(2726 - View.combineMeasuredStates(0, 0), (char) (android.os.Process.myPid() >> 22),
						(complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 4, out);
				sb.append(((String) out[0]).intern()).append(index);

				out = new Object[1];
				decodeString(2730 - View.resolveSize(0, 0), (char) Color.red(0),
						2 - (ViewConfiguration.getKeyRepeatDelay() >> 16), out);
				sb.append(((String) out[0]).intern()).append(dfNameInfo.getAID());

				long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
				out = new Object[1];
				decodeString((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 2733,
						(char) (android.os.Process.myPid() >> 22),
						3 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), out);
				sb.append(((String) out[0]).intern()).append(index);

				out = new Object[1];
				decodeString(2730 - (ViewConfiguration.getTouchSlop() >> 8), (char) (Color.rgb(0, 0, 0) + 16777216),
						TextUtils.indexOf("", '0', 0, 0) + 3, out);
				sb.append(((String) out[0]).intern()).append(dfNameInfo.getFID());

				float minVolume = AudioTrack.getMinVolume();
				out = new Object[1];
				decodeString((android.os.Process.myPid() >> 22) + 2735, (char) (ViewConfiguration.getScrollBarSize() >> 8),
						(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 6, out);
				sb.append(((String) out[0]).intern()).append(index);

				out = new Object[1];
				decodeString(View.combineMeasuredStates(0, 0) + 2730, (char) View.MeasureSpec.makeMeasureSpec(0, 0),
						2 - (KeyEvent.getMaxKeyCode() >> 16), out);
				sb.append(((String) out[0]).intern()).append(dfNameInfo.getDFNameAsString());

				out = new Object[1];
				decodeString(2741 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
						(char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), TextUtils.indexOf("", "") + 4, out);
				sb.append(((String) out[0]).intern());
			}	
			
			Object[] out = new Object[1];
			decodeString(78 - KeyEvent.normalizeMetaState(0), (char) TextUtils.indexOf("", "", 0),
					58 - AndroidCharacter.getMirror('0'), out);
			String tag = ((String) out[0]).intern();
			out = new Object[1];
			decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2745,
					(char) (36817 - TextUtils.lastIndexOf("", '0')), ImageFormat.getBitsPerPixel(0) + 19, out);
			modulesObj.logger.log(ILogger.LogLevel.Info, tag, ((String) out[0]).intern() + sb);
			return list;
		}catch(ArrayIndexOutOfBoundsException ex){
			
		}
		}
		else{
			try{
				float pointLength = PointF.length(0.0F, 0.0F);
				float minVolume = AudioTrack.getMinVolume();
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] out = new Object[1];
				decodeString(2673 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
						(char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
						54 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), out);
				// UsageException is not an ArrayIndexOutOfBoundsException, so it passes the catch
				// below and reaches the caller.
				throw new UsageException(((String) out[0]).intern());
			}catch(ArrayIndexOutOfBoundsException ex){
				
			}
		}
		Object[] out = new Object[1];
		decodeString(1160 - (android.os.Process.getThreadPriority(0) + 20 >> 6), (char) (KeyEvent.getDeadChar(0, 0) + 60361),
				18 - ExpandableListView.getPackedPositionChild(0L), out);
		DebugLog.d(((String) out[0]).intern());
		// Null here means a reply was too short to parse as records.
		return null;
	}

}
