package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ErrorHandler;
import com.ralvelor.nfclib.TotalMemSize;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Card operations for this card type; each result comes from a command/response pair exchanged
 * through transceive.
 */
class DESFireEV1 implements IDESFireEV1
{
	private static int stateCounter;
	private static int stateSeed;
	private final TotalMemSize totalMemSize = TotalMemSize.DefaultSize;

	final CustomModules modulesObj;
	final IUtility mUtility;

	@Override
	public byte[] getFileIDs()
	{
		byte[] imgData;
		try
		{

			// The command and the response are both built as Plain with the same command set, so
			// the reply is read in the mode the command was sent in.
			DESFireCommand command = new DESFireCommand((byte) 111,
					CommunicationType.Plain, getCommandSet());

			DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain, getCommandSet());
			transceive(command, response);
			// The response is checked before getData is called, so the data is read only after
			// that check.
			response.invalidResponse();

			imgData = response.getData();
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.Info;
			Object[] tagResult = new Object[1];
			// The log tag and message prefix come back through one-element arrays filled by
			// decryptString.
			decryptString(78 - TextUtils.getOffsetAfter("", 0),
					(char) (ViewConfiguration.getScrollBarSize() >> 8),
					(byte) KeyEvent.getModifierMetaStateMask() + 11,
					tagResult);
			String tag = ((String) tagResult[0]).intern();
			StringBuilder builder = new StringBuilder();
			Object[] prefixResult = new Object[1];
			decryptString(Color.rgb(0, 0, 0) + 16780283,
					(char) ((byte) KeyEvent.getModifierMetaStateMask() + 32184),
					19 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
					prefixResult);
			// The file IDs are logged at Info level as hex after the prefix.
			logger.log(level, tag, builder.append(((String) prefixResult[0]).intern()).append(mUtility.bytesToHex(imgData)).toString());
		} catch (ArrayIndexOutOfBoundsException e)
		{
			float maxVolume = AudioTrack.getMaxVolume();
			Object[] messageResult = new Object[1];
			decryptString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1159,
					(char) (KeyEvent.normalizeMetaState(0) + 60361),
					19 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
					messageResult);
			ErrorHandler.handleError(((String) messageResult[0]).intern());
			return null;
		}
		int next = stateSeed + 29;
		stateCounter = next % 128;
		if (next % 2 != 0)
		{
			throw null;
		}
		return imgData;

	}

	/**
	 * Returns null for any card type other than DeliveryCard, and "" when the memory size ordinal
	 * is not 0, 7, 8 or 9.
	 */
	@Override
	public String getDeliveryType()
	{
		stateCounter = (stateSeed + 113) % 128;
		if (getType() == CardType.DeliveryCard)
		{
			boolean isSoClassic;
			// This reads byte 3 of the version, so getVersion must return at least four bytes.
			if (getVersion()[3] == 2)
			{
				stateCounter = (stateSeed + 23) % 128;
				isSoClassic = true;
			}
			else
			{
				isSoClassic = false;
			}
			getTotalMemory();
			String suffix = "";
			// Format strings are decoded at runtime from the obfuscated string table
			switch (totalMemSize.ordinal())
			{
			case 0:
			{
				float complexToFloat = TypedValue.complexToFloat(0);
				Object[] formatResult = new Object[1];
				decryptString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 31,
						(char) (55626 - TextUtils.indexOf("", '0')),
						TextUtils.indexOf("", '0', 0) + 8,
						formatResult);
				return ((String) formatResult[0]).intern();
			}

			case 7:
			{
				Object[] formatResult = new Object[1];
				decryptString(View.MeasureSpec.getMode(0) + 21,
						(char) TextUtils.getCapsMode("", 0, 0),
						(ViewConfiguration.getLongPressTimeout() >> 16) + 10,
						formatResult);
				String format = ((String) formatResult[0]).intern();

				if (isSoClassic)
				{
					stateCounter = (stateSeed + 5) % 128;
					Object[] suffixResult = new Object[1];
					decryptString(
							View.resolveSize(0, 0) + 10,
							(char) KeyEvent.normalizeMetaState(0),
							1 - Color.argb(0, 0, 0, 0),
							suffixResult);
					suffix = ((String) suffixResult[0]).intern();
				}
				// The suffix stays "" unless version byte 3 equals 2, so the same format gives two
				// possible results.
				String result = String.format(format, suffix);
				int next = stateSeed + 15;
				stateCounter = next % 128;
				if (next % 2 != 0)
				{
					throw null;
				}
				return result;
			}

			case 8:
			{
				Object[] formatResult = new Object[1];
				decryptString(
						(ViewConfiguration.getTapTimeout() >> 16) + 11,
						(char) (60962 - (android.os.Process.myPid() >> 22)),
						10 - Color.green(0),
						formatResult);
				String format = ((String) formatResult[0]).intern();

				if (isSoClassic)
				{
					stateSeed = (stateCounter + 69) % 128;
					Object[] suffixResult = new Object[1];
					decryptString(
							TextUtils.getCapsMode("", 0, 0) + 10,
							(char) View.resolveSizeAndState(0, 0, 0),
							-ExpandableListView.getPackedPositionChild(0L),
							suffixResult);
					suffix = ((String) suffixResult[0]).intern();
				}
				return String.format(format, suffix);
			}

			case 9:
			{
				long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
				Object[] formatResult = new Object[1];
				decryptString(
						1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
						(char) (TextUtils.lastIndexOf("", '0', 0) + 6392),
						10 - (ViewConfiguration.getFadingEdgeLength() >> 16),
						formatResult);
				String format = ((String) formatResult[0]).intern();

				if (isSoClassic)
				{
					Object[] suffixResult = new Object[1];
					decryptString(
							10 - (android.os.Process.myPid() >> 22),
							(char) (ViewConfiguration.getTapTimeout() >> 16),
							1 - (KeyEvent.getMaxKeyCode() >> 16),
							suffixResult);
					suffix = ((String) suffixResult[0]).intern();
				}
				return String.format(format, suffix);
			}

			default:
				return "";

			}
		}

		else
		{
			return null;
		}
	}


}
