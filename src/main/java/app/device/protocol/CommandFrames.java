/*
 * Builds the device's binary command frames, writes each one as hex-digit character bytes when a
 * connection is live, and returns the frame's hex text only when responderControl is true. Each
 * builder turns its fields into big-endian, zero-padded hex with HexCodec, converts that hex to
 * bytes, joins the bytes in list order and passes the payload to wrapFrame, which adds the header,
 * command code, length byte and checksum. The data and request frames also carry a 4-byte token
 * made by DES-encrypting seed and key bytes. The data frame's whole payload is further
 * DES-encrypted in 8-byte blocks. No state is kept between calls.
 */
package app.device.protocol;

import java.io.IOException;
import java.util.ArrayList;

import app.device.sdk.DeviceConnection;
import app.device.sdk.FrameParams;
import app.device.sdk.RequestParams;

public class CommandFrames {
  /**
   * Builds the type 8 frame, whose 64-byte payload is encrypted before framing. keyBytes needs at
   * least 6 bytes and seedBytes at least 2. frameParams.delay must be two integers joined by '&',
   * such as "3&5"; otherwise the split or the parse throws.
   */
  public static String buildDataFrame(DeviceConnection connection, FrameParams frameParams, int groupId, int channel, int address, byte[] keyBytes, byte[] seedBytes,
      boolean responderControl) throws IOException {
    String iEquipid = frameParams.equipId;
    int iGroupid = frameParams.groupId;
    String iDelay = frameParams.delay;
    int iTlpmode = frameParams.tlpMode;
    int iTlptype = frameParams.tlpType;
    int iRfrate = frameParams.rfRate;
    int iInfokey = frameParams.infoKey;
    int iQos = frameParams.qos;
    int iVo_min = frameParams.voMin;
    int iVi_min = frameParams.viMin;
    int iVi_max = frameParams.viMax;
    int iVo_max = frameParams.voMax;
    int i50 = frameParams.level50;
    int i5100 = frameParams.level5100;
    int i110 = frameParams.level110;
    int i22050 = frameParams.level22050;
    int i50_0 = frameParams.level50Zero;
    int i150_50 = frameParams.level15050;
    // For "3&5", delayA is 3 and delayB is 5. Each becomes a single byte, so a value of 300
    // (0x12C) keeps only its low byte, 0x2C.
    String[] delayArr = iDelay.split("&");
    int delayA = Integer.parseInt(delayArr[0]);
    int delayB = Integer.parseInt(delayArr[1]);
    String iEquipidHex = HexCodec.padLeft(iEquipid, 12); // the frame holds a 6-byte equipment id
    // Widths are counted in hex digits, so 8 gives a 4-byte field and 2 gives a 1-byte field.
    // toPaddedHex keeps only the low-order digits when a value is too wide for its field.
    String iGroupidHex = HexCodec.toPaddedHex(groupId, 8);
    String iAddrHex = HexCodec.toPaddedHex(channel, 8);
    // address is packed into one byte, so 0x1FF is sent as FF.
    String i22Hex = HexCodec.toPaddedHex(address, 2);
    // frameParams.groupId fills the fifth field. The groupId argument fills the second field, and
    // nothing requires the two to match.
    String groupHex = HexCodec.toPaddedHex(iGroupid, 8);
    String delayAHex = HexCodec.toPaddedHex(delayA, 2);
    String delayBHex = HexCodec.toPaddedHex(delayB, 2);
    String iTlpmodeHex = HexCodec.toPaddedHex(iTlpmode, 2);
    String iTlptypeHex = HexCodec.toPaddedHex(iTlptype, 8);
    String iRfrateHex = HexCodec.toPaddedHex(iRfrate, 8);
    String iInfokeyHex = HexCodec.toPaddedHex(iInfokey, 8);
    String iQosHex = HexCodec.toPaddedHex(iQos, 2);
    String iVo_minHex = HexCodec.toPaddedHex(iVo_min, 4);
    String iVi_minHex = HexCodec.toPaddedHex(iVi_min, 4);
    String iVi_maxHex = HexCodec.toPaddedHex(iVi_max, 4);
    String iVo_maxHex = HexCodec.toPaddedHex(iVo_max, 4);
    String i50Hex = HexCodec.toPaddedHex(i50, 4);
    String i5100Hex = HexCodec.toPaddedHex(i5100, 4);
    String i110Hex = HexCodec.toPaddedHex(i110, 4);
    String i22050Hex = HexCodec.toPaddedHex(i22050, 4);
    String i50_0Hex = HexCodec.toPaddedHex(i50_0, 4);
    String i150_50Hex = HexCodec.toPaddedHex(i150_50, 4);

    byte[] iEquipidHex4 = HexCodec.hexToBytes(iEquipidHex);
    byte[] groupIdHex4 = HexCodec.hexToBytes(iGroupidHex);
    byte[] iAddrHex4 = HexCodec.hexToBytes(iAddrHex);
    byte[] i22Hex4 = HexCodec.hexToBytes(i22Hex);
    byte[] groupHex4 = HexCodec.hexToBytes(groupHex);
    byte[] delayAHex4 = HexCodec.hexToBytes(delayAHex);
    byte[] delayBHex4 = HexCodec.hexToBytes(delayBHex);
    byte[] iTlpmodeHex4 = HexCodec.hexToBytes(iTlpmodeHex);
    byte[] iTlptypeHex4 = HexCodec.hexToBytes(iTlptypeHex);
    byte[] iRfrateHex4 = HexCodec.hexToBytes(iRfrateHex);
    byte[] iInfokeyHex4 = HexCodec.hexToBytes(iInfokeyHex);
    byte[] iQosHex4 = HexCodec.hexToBytes(iQosHex);
    byte[] iVo_minHex4 = HexCodec.hexToBytes(iVo_minHex);
    byte[] iVi_minHex4 = HexCodec.hexToBytes(iVi_minHex);
    byte[] iVi_maxHex4 = HexCodec.hexToBytes(iVi_maxHex);
    byte[] iVo_maxHex4 = HexCodec.hexToBytes(iVo_maxHex);
    byte[] i50Hex4 = HexCodec.hexToBytes(i50Hex);
    byte[] i5100Hex4 = HexCodec.hexToBytes(i5100Hex);
    byte[] i110Hex4 = HexCodec.hexToBytes(i110Hex);
    byte[] i22050Hex4 = HexCodec.hexToBytes(i22050Hex);
    byte[] i50_0Hex4 = HexCodec.hexToBytes(i50_0Hex);
    byte[] i150_50Hex4 = HexCodec.hexToBytes(i150_50Hex);

    // The token input is the first two seed bytes followed by six fixed bytes. The DES key is the
    // first six key bytes followed by 0x55 0xAA, and only the first four cipher bytes are sent. If
    // desEncrypt fails it returns null, and out1[0] then throws a NullPointerException.
    byte[] in1 = new byte[8];
    in1[0] = seedBytes[0];
    in1[1] = seedBytes[1];
    in1[2] = 0x33;
    in1[3] = 0x34;
    in1[4] = 0x35;
    in1[5] = 0x36;
    in1[6] = 0x37;
    in1[7] = 0x38;
    byte[] key1 = new byte[8];
    key1[0] = keyBytes[0];
    key1[1] = keyBytes[1];
    key1[2] = keyBytes[2];
    key1[3] = keyBytes[3];
    key1[4] = keyBytes[4];
    key1[5] = keyBytes[5];
    key1[6] = (byte) 0x55;
    key1[7] = (byte) 0xaa;
    // This fixed key is used only for the per-block payload encryption below and does not depend
    // on keyBytes.
    byte[] blockKey = { 0, 0, 0, 0, 0, 0, 0, 0 };
    byte[] out1 = HexCodec.desEncrypt(in1, key1);
    byte[] token2 = new byte[4];
    token2[0] = out1[0];
    token2[1] = out1[1];
    token2[2] = out1[2];
    token2[3] = out1[3];

    // Both delay values share one 2-byte field, with delayA first.
    byte[] delayAndb = new byte[2];
    delayAndb[0] = delayAHex4[0];
    delayAndb[1] = delayBHex4[0];

    // The add order sets the wire layout. Fields of 6+4+4+1+4+4+2+1+4+4+4+1 bytes, ten 2-byte
    // levels and 5 zero bytes total 64, which is exactly eight DES blocks and the slot size
    // wrapFrame reserves for type 8.
    ArrayList<byte[]> sendHex = new ArrayList<byte[]>();
    sendHex.add(iEquipidHex4);
    sendHex.add(groupIdHex4);
    sendHex.add(iAddrHex4);
    sendHex.add(i22Hex4);
    sendHex.add(groupHex4);
    sendHex.add(token2);
    sendHex.add(delayAndb);
    sendHex.add(iTlpmodeHex4);
    sendHex.add(iTlptypeHex4);
    sendHex.add(iRfrateHex4);
    sendHex.add(iInfokeyHex4);
    sendHex.add(iQosHex4);
    sendHex.add(iVo_minHex4);
    sendHex.add(iVi_minHex4);
    sendHex.add(iVi_maxHex4);
    sendHex.add(iVo_maxHex4);
    sendHex.add(i50Hex4);
    sendHex.add(i5100Hex4);
    sendHex.add(i110Hex4);
    sendHex.add(i22050Hex4);
    sendHex.add(i50_0Hex4);
    sendHex.add(i150_50Hex4);
    // These zero bytes bring the payload to a multiple of 8. Without that, the loop's final pass
    // at a == length would index past the end of the array.
    sendHex.add(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00 });
    byte[] sendHex1bytes = HexCodec.concatBytes(sendHex);// 组合字节
    int sendHex1Len = sendHex1bytes.length;
    byte[] inde = new byte[8];
    int ind = 0;
    ArrayList<byte[]> packetList = new ArrayList<byte[]>();
    // encrypt the payload in 8-byte blocks, keeping the first 8 bytes of each result
    for (int a = 0; a <= sendHex1Len; a++) {
      // The bound is inclusive so the last full block is flushed. At each multiple of 8 the filled
      // buffer is encrypted and a fresh buffer starts with byte a, if one remains. For 64 bytes,
      // blocks flush at a = 8, 16, …, 64, giving eight.
      if (a > 0 && (a % 8 == 0)) {
        byte[] encrypt = HexCodec.desEncrypt(inde, blockKey);
        // Padding makes the cipher output longer than its 8-byte input, so truncating it keeps
        // every encrypted block the same size as its plaintext.
        byte[] desF = new byte[8];
        for (int i = 0; i < 8; i++) {
          desF[i] = encrypt[i];
        }
        packetList.add(desF);
        inde = new byte[8];
        ind = 0;
        if (a < sendHex1Len) {
          inde[ind] = sendHex1bytes[a];
          ind += 1;
        }
      } else {
        if (a > 0) {
          inde[ind] = sendHex1bytes[a];
          ind += 1;
        } else {
          inde[ind] = sendHex1bytes[a];
          ind += 1;
        }
      }
    }
    // The eight 8-byte blocks join into the 64 encrypted bytes that fill the type 8 slot.
    byte[] encryptedData = HexCodec.concatBytes(packetList);

    String frameHex = null;
    // Type 8 selects command 0x31 and a 64-byte slot, so the frame is 72 bytes with header,
    // checksum and end byte.
    byte[] byteFrame = wrapFrame((byte) 0x08, encryptedData);
    frameHex = HexCodec.bytesToHex(byteFrame);
    // Each character of the lowercase hex text becomes the hex of its character code: frame byte
    // 0x60 becomes "60" and then "3630". The result is placed between two fixed marker bytes.
    String packetHex = "23" + HexCodec.stringToHex(frameHex) + "0a";
    // Without a connected connection nothing is written, but the frame is still built and may
    // still be returned.
    if (connection != null && connection.getState() == DeviceConnection.STATE_CONNECTED) {
      // bitStringToBytes leaves bytes below 0x80 unchanged, and every pair here is below 0x80, so
      // "3630" is written as 0x36 0x30.
      connection.write(HexCodec.bitStringToBytes(packetHex));
    }
    if (responderControl == true) {
      return frameHex;
    } else {
      return null;
    }
  }

  /**
   * Builds the type 4 frame with one zero payload byte: 60 00 04 80 23 00 00 A3 16, where A3 is
   * 0x80 + 0x23 + 0 + 0. It is written and returned under the same rules as the other builders.
   */
  public static String buildQueryFrame(DeviceConnection connection, boolean responderControl) {
    String queryStr = HexCodec.bytesToHex(wrapFrame((byte) 0x04, HexCodec.hexToBytes(HexCodec.toPaddedHex(0, 2))));
    String formattedFrame = "23" + HexCodec.stringToHex(queryStr) + "0a";
    if (connection != null && connection.getState() == DeviceConnection.STATE_CONNECTED) {
      connection.write(HexCodec.bitStringToBytes(formattedFrame));
    }
    return responderControl ? queryStr : null;
  }

  /**
   * Builds the type 2 frame with a 48-byte payload that is not encrypted. The first six bytes come
   * from params.servicePortHex, which must be hex text, and params.deviceId is sent later as a
   * 4-byte field. keyBytes needs six bytes and seedBytes needs two.
   */
  public static String buildRequestFrame(DeviceConnection connection, boolean responderControl, RequestParams params, int groupId, int channel, int address,
      byte[] keyBytes, byte[] seedBytes) throws IOException {
    int deviceId = params.deviceId;
    String servicePortHex = params.servicePortHex;
    int epochSeconds = params.epochSeconds;
    int baudRate = params.baudRate;
    int connectTime = params.connectTime;
    int dailyRuntime = params.dailyRuntime;
    int powerDownTime = params.powerDownTime;
    int powerFactor = params.powerFactor;
    int curNoloadpower = params.curNoloadpower;
    int curPower = params.curPower;
    int curCurr = params.curCurr;
    int curVol = params.curVol;

    // padLeft zero-fills or trims to the rightmost 12 digits, so "1A2B" becomes "000000001A2B".
    String deviceIdHex = HexCodec.padLeft(servicePortHex, 12);
    String addressHex = HexCodec.toPaddedHex(groupId, 8);
    String groupHex = HexCodec.toPaddedHex(channel, 8);
    String commandHex = HexCodec.toPaddedHex(address, 2);
    String flagsHex = HexCodec.toPaddedHex(epochSeconds, 8);
    // baudRate, curNoloadpower and curVol each get one byte, so only their low 8 bits survive.
    // powerFactor, curCurr and curPower each get two bytes.
    String razHex = HexCodec.toPaddedHex(baudRate, 2);
    String iJxflagHex = HexCodec.toPaddedHex(connectTime, 8);
    String iJxtimeHex = HexCodec.toPaddedHex(dailyRuntime, 8);
    String iOffinstallHex = HexCodec.toPaddedHex(powerDownTime, 8);
    String iRatedpowerHex = HexCodec.toPaddedHex(deviceId, 8);
    String iCurNoloadpowerHex = HexCodec.toPaddedHex(curNoloadpower, 2);
    String iCurPowerHex = HexCodec.toPaddedHex(curPower, 4);
    String iPowerFactorHex = HexCodec.toPaddedHex(powerFactor, 4);
    String iCurCurrHex = HexCodec.toPaddedHex(curCurr, 4);
    String iCurVolHex = HexCodec.toPaddedHex(curVol, 2);

    byte[] iEquipidHex = HexCodec.hexToBytes(deviceIdHex);
    byte[] groupIdHex = HexCodec.hexToBytes(addressHex);
    byte[] iAddrHex = HexCodec.hexToBytes(groupHex);
    byte[] i22Hex = HexCodec.hexToBytes(commandHex);
    byte[] epochSecondsHex = HexCodec.hexToBytes(flagsHex);
    byte[] baudRateHex = HexCodec.hexToBytes(razHex);
    byte[] connectTimeHex = HexCodec.hexToBytes(iJxflagHex);
    byte[] dailyRuntimeHex = HexCodec.hexToBytes(iJxtimeHex);
    byte[] powerDownTimeHex = HexCodec.hexToBytes(iOffinstallHex);
    byte[] deviceIdHex1 = HexCodec.hexToBytes(iRatedpowerHex);
    byte[] curNoloadpowerHex= HexCodec.hexToBytes(iCurNoloadpowerHex);
    byte[] iCurPowerHex4= HexCodec.hexToBytes(iCurPowerHex);
    byte[] powerFactorHex = HexCodec.hexToBytes(iPowerFactorHex);
    byte[] curCurrHex = HexCodec.hexToBytes(iCurCurrHex);
    byte[] curVolHex = HexCodec.hexToBytes(iCurVolHex);
    // The token scheme matches buildDataFrame except for the six fixed bytes that follow the seed.
    byte[] tokenInput = new byte[8];
    tokenInput[0] = seedBytes[0];
    tokenInput[1] = seedBytes[1];
    tokenInput[2] = 0x03;
    tokenInput[3] = 0x04;
    tokenInput[4] = 0x05;
    tokenInput[5] = 0x06;
    tokenInput[6] = 0x07;
    tokenInput[7] = 0x08;

    byte[] tokenKey = new byte[8];
    tokenKey[0] = keyBytes[0];
    tokenKey[1] = keyBytes[1];
    tokenKey[2] = keyBytes[2];
    tokenKey[3] = keyBytes[3];
    tokenKey[4] = keyBytes[4];
    tokenKey[5] = keyBytes[5];
    tokenKey[6] = (byte) 0x55;
    tokenKey[7] = (byte) 0xaa;
    byte[] tokenOut = HexCodec.desEncrypt(tokenInput, tokenKey);
    byte[] token2 = new byte[4];
    token2[0] = tokenOut[0];
    token2[1] = tokenOut[1];
    token2[2] = tokenOut[2];
    token2[3] = tokenOut[3];
    // The add order, not the declaration order, sets the layout; for example, powerFactor follows
    // powerDownTime. Sizes 6+4+4+1+4+4+1+4+4+4+2+2+1+1+2+4 total 48, the slot size wrapFrame
    // reserves for type 2.
    ArrayList<byte[]> listTxData = new ArrayList<byte[]>();
    listTxData.add(iEquipidHex);
    listTxData.add(groupIdHex);
    listTxData.add(iAddrHex);
    listTxData.add(i22Hex);
    listTxData.add(deviceIdHex1);
    listTxData.add(epochSecondsHex);
    listTxData.add(baudRateHex);
    listTxData.add(connectTimeHex);
    listTxData.add(dailyRuntimeHex);
    listTxData.add(powerDownTimeHex);
    listTxData.add(powerFactorHex);
    listTxData.add(curCurrHex);
    listTxData.add(curVolHex);
    listTxData.add(curNoloadpowerHex);
    listTxData.add(iCurPowerHex4);
    listTxData.add(token2);

    byte[] byteData = HexCodec.concatBytes(listTxData);
    // Type 2 selects command 0x21 and a 48-byte slot, so the frame is 56 bytes.
    byte[] byteFrame = wrapFrame((byte) 0x02, byteData);
    String frameHex = null;
    frameHex = HexCodec.bytesToHex(byteFrame);
    String packetHex = "23" + HexCodec.stringToHex(frameHex) + "0a";
    if (connection != null && connection.getState() == DeviceConnection.STATE_CONNECTED) {
      connection.write(HexCodec.bitStringToBytes(packetHex));
    }
    if (responderControl == true) {
      return frameHex;
    } else {
      return null;
    }
  }

  /**
   * Builds the type 6 frame: a 6-byte id from the deviceId hex text, then four 4-byte fields from
   * channel, address, address2 and groupId in that order. The total is 22 bytes, and no token or
   * encryption is added.
   */
  public static String buildRecordFrame(DeviceConnection connection, boolean responderControl, String deviceId, int channel, int address, int address2,
      int groupId) throws IOException {
    String iEquipidHex = HexCodec.padLeft(deviceId, 12);
    String iGroupidHex = HexCodec.toPaddedHex(channel, 8);
    String iAddrHex = HexCodec.toPaddedHex(address, 8);
    String i22Hex = HexCodec.toPaddedHex(address2, 8);
    String i33Hex = HexCodec.toPaddedHex(groupId, 8);

    byte[] iEquipidHex4 = HexCodec.hexToBytes(iEquipidHex);
    byte[] groupIdHex4 = HexCodec.hexToBytes(iGroupidHex);
    byte[] iAddrHex4 = HexCodec.hexToBytes(iAddrHex);
    byte[] i22Hex4 = HexCodec.hexToBytes(i22Hex);
    byte[] i33Hex4 = HexCodec.hexToBytes(i33Hex);

    ArrayList<byte[]> sendHex = new ArrayList<byte[]>();
    sendHex.add(iEquipidHex4);
    sendHex.add(groupIdHex4);
    sendHex.add(iAddrHex4);
    sendHex.add(i22Hex4);
    sendHex.add(i33Hex4);
    byte[] totalHex = HexCodec.concatBytes(sendHex);
    // Type 6 selects command 0x86, and the 22-byte payload exactly fills its slot, so the frame is
    // 30 bytes.
    byte[] byteFrame = wrapFrame((byte) 0x06, totalHex);
    String frameHex = null;
    frameHex = HexCodec.bytesToHex(byteFrame);
    String packetHex = "23" + HexCodec.stringToHex(frameHex) + "0a";
    if (connection != null && connection.getState() == DeviceConnection.STATE_CONNECTED) {
      connection.write(HexCodec.bitStringToBytes(packetHex));
    }
    if (responderControl == true) {
      return frameHex;
    } else {
      return null;
    }
  }

  // frame layout: 0x60 0x00 len 0x80 command 0x00 payload... checksum 0x16
  public static final byte[] wrapFrame(byte cmdType, byte[] payload) {
    int command = 0;
    int payloadLen = 0;

    // cmdType picks a command code and a fixed payload size. Any unlisted value leaves both at 0,
    // giving an 8-byte frame that has no room for payload bytes.
    switch (cmdType) {
    case 0:
      command = 0x19;
      payloadLen = 1;
      break;
    case 1:
      command = 0x20;
      payloadLen = 8;
      break;
    case 2:
      command = 0x21;
      payloadLen = 48;
      break;
    case 3:
      command = 0x22;
      payloadLen = 1;
      break;
    case 4:
      command = 0x23;
      payloadLen = 1;
      break;
    case 5:
      command = 0x85;
      payloadLen = 1;
      break;
    case 6:
      command = 0x86;
      payloadLen = 22;
      break;
    case 7:
      command = 0x18;
      payloadLen = 3;
      break;
    case 8:
      command = 0x31;
      payloadLen = 64;
      break;
    case 9:
      command = 0x32;
      payloadLen = 3;
      break;
    default:
      break;
    }
    // Six bytes precede the payload and two follow it. A payload shorter than payloadLen leaves
    // zeros in the unused part of the slot, and those zeros do not change the checksum.
    int frameLen = 5 + 3 + payloadLen;
    byte[] frame = new byte[frameLen];
    frame[0] = 0x60;
    frame[1] = (byte) 0x00;
    // The length byte is 3 + payloadLen, which counts bytes 3 through 5 plus the slot; the 64-byte
    // data payload gives 0x43.
    frame[2] = (byte) (1 + 1 + 1 + payloadLen);
    int cs = 0;
    frame[3] = (byte) 0x80;
    frame[4] = (byte) command;
    frame[5] = (byte) 0;
    for (int i = 0; i < payload.length; i += 1) {
      frame[6 + i] = payload[i];
      // Payload bytes are added as signed values and bytes 3 to 5 as unsigned ones. Only the low 8
      // bits are kept, where both give the same result, so the checksum is the sum of bytes 3
      // through frameLen-3 modulo 256.
      cs += payload[i];
    }
    cs += 0xff & frame[3];
    cs += 0xff & frame[4];
    cs += 0xff & frame[5];
    frame[frameLen - 2] = (byte) (cs & 0xff);
    frame[frameLen - 1] = 0x16;
    return frame;
  }

  /**
   * Works like buildQueryFrame but uses type 3 (command 0x22), so the checksum is 0x80 + 0x22 =
   * 0xA2.
   */
  public static String buildResetFrame(DeviceConnection connection, boolean responderControl) {
    String command = HexCodec.bytesToHex(wrapFrame((byte) 0x03, HexCodec.hexToBytes(HexCodec.toPaddedHex(0, 2))));
    String frame = "23" + HexCodec.stringToHex(command) + "0a";
    if (connection != null && connection.getState() == DeviceConnection.STATE_CONNECTED) {
      connection.write(HexCodec.bitStringToBytes(frame));
    }
    return responderControl ? command : null;
  }

  /**
   * Uses type 5 (command 0x85). The sum 0x80 + 0x85 = 0x105 wraps, leaving a checksum of 0x05.
   */
  public static String buildSyncFrame(DeviceConnection connection, boolean responderControl) {
    String syncValue = HexCodec.bytesToHex(wrapFrame((byte) 0x05, HexCodec.hexToBytes(HexCodec.toPaddedHex(0, 2))));
    String syncPacket = "23" + HexCodec.stringToHex(syncValue) + "0a";
    if (connection != null && connection.getState() == DeviceConnection.STATE_CONNECTED) {
      connection.write(HexCodec.bitStringToBytes(syncPacket));
    }
    return responderControl ? syncValue : null;
  }
}
