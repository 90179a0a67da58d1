/*
 * Builds and reads the fingerprint device's frames in the layout described below. build makes
 * outgoing frames. readFrame reads incoming ones: it resynchronises on the header byte and checks
 * the XOR checksum before returning the whole frame. The other helpers pick fields out of a
 * returned frame: the command, the payload, the first payload byte as a hex status, or the payload
 * as ASCII text.
 */
package com.fenvetia.androidrecruit.bluetooth.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

// 蓝牙指纹设备的数据帧：帧头 0xAA、命令、负载长度、负载、校验（之前所有字节的异或）
public class BluetoothDataParser {
    public static final byte HEAD = (byte) 0xAA;
    public static final byte READ_NUMBER = 0x01;// 读取设备号，应答负载为设备号（ASCII）
    public static final byte VERIFY = 0x02;// 验证指纹，应答负载为状态字节（0x01 匹配）
    public static final byte RECORD = 0x03;// 记录验证结果，负载为应答的状态字节和结果（1 匹配，0 不匹配），设备不应答

    public static byte[] build(byte command, byte... payload) {
        // Four fixed bytes (header, command, length, checksum) surround the payload. Example:
        // build(RECORD, 0x01, 1) gives AA 03 02 01 01 AB. The length is one byte, so payloads
        // above 255 bytes do not fit.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = HEAD;
        frame[1] = command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    // 从输入流读取一帧，跳过帧头之前的字节
    public static byte[] readFrame(InputStream in) throws IOException {
        // Bytes before a header are discarded, so reading can start in the middle of a stream.
        while ((byte) readByte(in) != HEAD) {
            // 不是帧头，继续读
        }
        int command = readByte(in);
        // readByte returns 0..255, so length is unsigned and a frame is at most 259 bytes.
        int length = readByte(in);
        byte[] frame = new byte[length + 4];
        frame[0] = HEAD;
        frame[1] = (byte) command;
        frame[2] = (byte) length;
        for (int i = 3; i < frame.length; i++) {
            frame[i] = (byte) readByte(in);
        }
        // The checksum covers header through payload, exactly as build computes it.
        if (checksum(frame, frame.length - 1) != frame[frame.length - 1]) {
            throw new IOException("数据校验错误");
        }
        return frame;
    }

    public static byte getCommand(byte[] frame) {
        return frame[1];
    }

    public static byte[] getPayload(byte[] frame) {
        // & 0xff keeps lengths 128..255 from turning negative.
        byte[] payload = new byte[frame[2] & 0xff];
        System.arraycopy(frame, 3, payload, 0, payload.length);
        return payload;
    }

    public static String parseStatus(byte[] answer) {
        // The status is the first payload byte as two upper-case hex digits, e.g. 0x01 gives "01";
        // the frame needs at least one payload byte.
        return String.format("%02X", answer[3] & 0xff);
    }

    public static byte[] buildCommand(byte[] answer, int outcome) {
        // Copies the answer's status byte and appends the outcome, cast to one byte.
        return build(RECORD, answer[3], (byte) outcome);
    }

    public static String parseDeviceNumber(byte[] answer) {
        return new String(getPayload(answer), Charset.forName("US-ASCII"));
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        // read() returns -1 at end of stream, and this is reported as a broken connection.
        if (b < 0) {
            throw new IOException("连接已断开");
        }
        return b;
    }

    private static byte checksum(byte[] frame, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= frame[i];
        }
        return sum;
    }
}
