package audio;

import android.util.Log;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;

/**
 * Opus codec for the voice files: 8 kHz, 16-bit little-endian PCM. Encoded data is a run of
 * packets, each written as its length (2 bytes, big-endian) followed by its bytes. Every call uses
 * a new encoder or decoder, so calls share no state.
 */
public class VoiceProcessor {
	
	// log前缀
	private static String TAG = "cocos2d-x debug(java)";
	// 采样率
	private static final int mSampleRateInHz = 8000;
	// 一个Opus包的最大长度
	private static final int MAX_PACKET = 1275;
	
	/**
	 * @brief 编码
	 * @param frameMs 每帧的毫秒数
	 * @param pcm mono PCM; a trailing odd byte is dropped and the last frame padded with silence
	 * @return 编码数据, null for no input or an encoder error
	 */
	public static byte[] Encode(int frameMs,byte[] pcm)
	{
		if (pcm == null || pcm.length < 2)
		{
			return null;
		}
		int frameSize = mSampleRateInHz * frameMs / 1000;
		int samples = pcm.length / 2;
		short[] frame = new short[frameSize];
		byte[] packet = new byte[MAX_PACKET];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			OpusEncoder encoder = new OpusEncoder(mSampleRateInHz, 1, OpusApplication.OPUS_APPLICATION_VOIP);
			for (int start = 0; start < samples; start += frameSize)
			{
				for (int i = 0; i < frameSize; i++)
				{
					int s = start + i;
					frame[i] = s < samples ? (short) ((pcm[2 * s] & 0xff) | (pcm[2 * s + 1] << 8)) : 0;
				}
				int len = encoder.encode(frame, 0, frameSize, packet, 0, MAX_PACKET);
				out.write(len >> 8);
				out.write(len);
				out.write(packet, 0, len);
			}
		} catch (OpusException e) {
			Log.e(TAG, "Encode failed: " + e.getMessage());
			return null;
		}
		return out.toByteArray();
	}
	
	/**
	 * @brief 解码
	 * @param frameMs 每帧的毫秒数
	 * @param channels 声道数
	 * @param data 编码数据
	 * @return PCM of the packets decoded; a cut-off last packet is left out
	 */
	public static byte[] Decode(int frameMs,int channels,byte[] data)
	{
		int frameSize = mSampleRateInHz * frameMs / 1000;
		short[] pcm = new short[frameSize * channels];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			OpusDecoder decoder = new OpusDecoder(mSampleRateInHz, channels);
			int pos = 0;
			while (pos + 2 <= data.length)
			{
				int len = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
				pos += 2;
				if (pos + len > data.length)
				{
					break;
				}
				int count = decoder.decode(data, pos, len, pcm, 0, frameSize, false) * channels;
				pos += len;
				for (int i = 0; i < count; i++)
				{
					out.write(pcm[i]);
					out.write(pcm[i] >> 8);
				}
			}
		} catch (OpusException e) {
			Log.e(TAG, "Decode failed: " + e.getMessage());
		}
		return out.toByteArray();
	}
}
