/*
 * Encodes and decodes a binary message format. Each message is an 8-byte header holding type,
 * source, destination, total length and feature flags, followed by an optional payload window.
 * Each static factory fills the header for one request type and builds its payload with a
 * ByteWriter over a ByteArrayOutputStream; toByteArray then writes the header and that payload
 * window out. Incoming bytes go through a constructor into parseFromByteArray. After that, the
 * is...() predicates compare packetType with a reply or indication code, and getReturnCode and
 * getLE32Data read 32-bit words from the payload. The static, mutable standard field is shared by
 * all instances and picks the message type, payload shape and flags in the RF-tune, statistics and
 * software-download paths, so it has to be set before those packets are built or checked.
 */
package com.fenlavo.protocol.siano;

import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;
import com.fenlavo.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Instances are mutable and expose every field publicly. The no-argument constructor leaves all
 * header fields at zero and payload null, so each factory sets all five header fields itself.
 */
public class CommandPacket {

	/**
	 * Values for standard. Only ONESEG and CMMB are ever compared by name in the builders, so DVBT
	 * and ATSC_MH both fall into the default branches and produce identical packets.
	 */
	public static final int DVBT = 2;
	public static final int ONESEG = 1;
	public static final int ATSC_MH = 3;
	public static final int CMMB = 5;
	/**
	 * A single process-wide selection shared by every packet. createRFTunePacket,
	 * isRFTuneResponse, createGetStatisticPacket and createSWDownloadTriggerPacket read it at call
	 * time, not when an instance is created.
	 */
	public static int standard = DVBT;

	/**
	 * Message type codes carried in the first two header bytes. In every REQ/RES pair declared
	 * here, the response code is the request code plus one, e.g. 503 and 504. Codes ending in IND,
	 * plus the DAB channel and data message codes, have no matching request constant. All values
	 * fit in a short and widen to int when compared with packetType.
	 */
	public static final short MSG_SMS_GET_VERSION_REQ = 503;
	public static final short MSG_SMS_GET_VERSION_RES = 504;
	public static final short MSG_SMS_GPIO_SET_LEVEL_REQ = 509;
	public static final short MSG_SMS_GPIO_SET_LEVEL_RES = 510;
	public static final short MSG_SMS_GPIO_GET_LEVEL_REQ = 511;
	public static final short MSG_SMS_GPIO_GET_LEVEL_RES = 512;
	public static final short MSG_SMS_INIT_DEVICE_REQ = 578;
	public static final short MSG_SMS_INIT_DEVICE_RES = 579;
	public static final short MSG_SMS_DATA_DOWNLOAD_REQ = 660;
	public static final short MSG_SMS_DATA_DOWNLOAD_RES = 661;
	public static final short MSG_SMS_DATA_VALIDITY_REQ = 662;
	public static final short MSG_SMS_DATA_VALIDITY_RES = 663;
	public static final short MSG_SMS_SWDOWNLOAD_TRIGGER_REQ = 664;
	public static final short MSG_SMS_SWDOWNLOAD_TRIGGER_RES = 665;
	public static final short MSG_SMS_DAB_CHANNEL = 607;
	public static final short MSG_SMS_HO_PER_SLICES_IND = 630;
	public static final short MSG_SMS_HO_INBAND_POWER_IND = 631;
	public static final short MSG_SMS_SIGNAL_DETECTED_IND = 827;
	public static final short MSG_SMS_NO_SIGNAL_IND = 828;
	public static final short MSG_SMS_INTERFACE_LOCK_IND = 805;
	public static final short MSG_SMS_INTERFACE_UNLOCK_IND = 806;

	public static final short MSG_SMS_ATSC_START_ENSEMBLE_REQ = 582;
	public static final short MSG_SMS_ATSC_START_ENSEMBLE_RES = 583;

	public static final short MSG_SMS_ATSC_IP_FILTER_ADD_REQ = 593;
	public static final short MSG_SMS_ATSC_IP_FILTER_ADD_RES = 594;
	public static final short MSG_SMS_ATSC_IP_FILTER_REMOVE_REQ = 595;
	public static final short MSG_SMS_ATSC_IP_FILTER_REMOVE_RES = 596;
	public static final short MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_REQ = 597;
	public static final short MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_RES = 598;

	public static final short MSG_SMS_ATSC_IP_FILTER_GET_LIST_REQ = 586;
	public static final short MSG_SMS_ATSC_IP_FILTER_GET_LIST_RES = 587;

	public static final short MSG_SMS_ATSC_SLT_EXIST_IND = 612;
	public static final short MSG_SMS_ATSC_NO_SLT_IND = 613;

	public static final short MSG_SMS_FAST_INFORMATION_CHANNEL_REQ = 605;
	public static final short MSG_SMS_FAST_INFORMATION_CHANNEL_RES = 606;

	public static final short MSG_SMS_DATA_MSG = 699;

	public static final short MSG_SMS_ATSC_SET_ALL_IP_REQ = 580;
	public static final short MSG_SMS_ATSC_SET_ALL_IP_RES = 581;

	public static final short MSG_SMS_SET_OUTPUT_MODE_REQ = 584;
	public static final short MSG_SMS_SET_OUTPUT_MODE_RES = 585;

	public static final short MSG_SMS_GPIO_CONFIG_EX_REQ = 712;
	public static final short MSG_SMS_GPIO_CONFIG_EX_RES = 713;

	public static final short MSG_SMS_RF_TUNE_REQ = 561;
	public static final short MSG_SMS_RF_TUNE_RES = 562;
	public static final short MSG_SMS_ADD_PID_FILTER_REQ = 601;
	public static final short MSG_SMS_ADD_PID_FILTER_RES = 602;
	public static final short MSG_SMS_REMOVE_PID_FILTER_REQ = 603;
	public static final short MSG_SMS_REMOVE_PID_FILTER_RES = 604;
	public static final short MSG_SMS_GET_PID_FILTER_LIST_REQ = 608;
	public static final short MSG_SMS_GET_PID_FILTER_LIST_RES = 609;
	public static final short MSG_SMS_GET_STATISTICS_REQ = 615;
	public static final short MSG_SMS_GET_STATISTICS_RES = 616;
	public static final short MSG_SMS_GET_STATISTICS_EX_REQ = 653;
	public static final short MSG_SMS_GET_STATISTICS_EX_RES = 654;
	public static final short MSG_SMS_GET_VERSION_EX_REQ = 668;
	public static final short MSG_SMS_GET_VERSION_EX_RES = 669;
	public static final short MSG_SMS_HOST_NOTIFICATION_IND = 755;
	public static final short MSG_SMS_CMMB_START_SERVICE_REQ = 762;
	public static final short MSG_SMS_CMMB_START_SERVICE_RES = 763;
	public static final short MSG_SMS_CMMB_STOP_SERVICE_REQ = 764;
	public static final short MSG_SMS_CMMB_STOP_SERVICE_RES = 765;
	public static final short MSG_SMS_CMMB_ADD_CHANNEL_FILTER_REQ = 768;
	public static final short MSG_SMS_CMMB_ADD_CHANNEL_FILTER_RES = 769;
	public static final short MSG_SMS_REMOVE_CHANNEL_FILTER_REQ = 770;
	public static final short MSG_SMS_REMOVE_CHANNEL_FILTER_RES = 771;
	public static final short MSG_SMS_CMMB_START_CONTROL_INFO_REQ = 772;
	public static final short MSG_SMS_CMMB_START_CONTROL_INFO_RES = 773;
	public static final short MSG_SMS_CMMB_STOP_CONTROL_INFO_REQ = 774;
	public static final short MSG_SMS_CMMB_STOP_CONTROL_INFO_RES = 775;
	public static final short MSG_SMS_ISDBT_TUNE_REQ = 776;
	public static final short MSG_SMS_ISDBT_TUNE_RES = 777;
	public static final short MSG_SMS_TRANSMISSION_IND = 782;
	public static final short MSG_SMS_CMMB_SET_AUTO_OUTPUT_TS0_REQ = 838;
	public static final short MSG_SMS_CMMB_SET_AUTO_OUTPUT_TS0_RES = 839;
	public static final short MSG_SMS_CMMB_SMD_SN_REQ = 874;
	public static final short MSG_SMS_CMMB_SMD_SN_RES = 875;
	public static final short MSG_SMS_CMMB_SET_CA_CW_REQ = 876;
	public static final short MSG_SMS_CMMB_SET_CA_CW_RES = 877;
	public static final short MSG_SMS_CMMB_SET_CA_SALT_REQ = 878;
	public static final short MSG_SMS_CMMB_SET_CA_SALT_RES = 879;

	public static final short MSG_SMS_CMMB_CA_SERVICE_IND = 803;
	public static final short MSG_SMS_SET_PERIODIC_STATISTICS_REQ = 836;
	public static final short MSG_SMS_SET_PERIODIC_STATISTICS_RES = 837;

	public static final short MSG_SMS_SMART_CARD_INIT_REQ = 860;
	public static final short MSG_SMS_SMART_CARD_INIT_RES = 861;
	public static final short MSG_SMS_SMART_CARD_WRITE_REQ = 862;
	public static final short MSG_SMS_SMART_CARD_WRITE_RES = 863;
	public static final short MSG_SMS_SMART_CARD_READ_IND = 864;

	/**
	 * Source identifiers for the one-byte sourceId. Most factories use SMS_HOST_LIB, the
	 * download-related ones use 0, and SMS_HOST_LIB_INTERNAL appears only in the smart-card write
	 * and in createInitDevicePacket with a nonzero argument.
	 */
	public static final int SMS_HOST_LIB = 150;
	public static final int SMS_HOST_LIB_INTERNAL = 151;
	public static final int SMS_HOST_LIB_INTERNAL2 = 152;

	/**
	 * Destination identifiers for the one-byte destinationId; every factory in this class targets
	 * HIF_TASK.
	 */
	public static final int HIF_TASK = 11;
	public static final int HIF_TASK_SLAVE = 22;
	public static final int HIF_TASK_SLAVE2 = 33;

	/**
	 * Values and masks for the 16-bit packetFeature word. The factories only ever set it to 0
	 * (dynamic) or 1 (static); the masks below pick multi-bit fields out of the same word.
	 */
	public static final int FLAG_DYNAMIC_MSG = 0x00;
	public static final int FLAG_STATIC_MSG = 0x01;
	public static final int FLAG_RX_DIR = 0x02;
    public static final int FLAG_SPLIT_MSG_HDR = 0x04;
    // 2-bit Header BUffer Alignment Flag Masks
    public static final int FLAG_ALIGN_MASK    = 0x0300;
    // This bit indicates whether payload is a TS packet or not...
    public static final int FLAG_TS_PAYLOAD     = 0x08;
    // Extension length flag mask
    public static final int FLAG_EXT_LEN_HDR    = 0xF000;
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 0;

	// Common Header
	public int packetType;
	/**
	 * Total message size in bytes, including the 8-byte header; e.g. 12 for one 32-bit payload
	 * word. toByteArray writes it exactly as stored, so whoever sets the payload must keep it in
	 * step with payloadLength. Parsing stores the received value without comparing it to the
	 * actual byte count.
	 */
	public int packetLength;
	/**
	 * Each id occupies a single byte in the header, source before destination.
	 */
	public int sourceId;
	public int destinationId;
	/**
	 * Sent as a 16-bit little-endian word after packetLength and holds one of the FLAG_ values.
	 */
	public int packetFeature;

	// Payload
	public int payloadOffset;
	/**
	 * payloadOffset and payloadLength mark the part of payload that belongs to this message. After
	 * parsing, payload is the whole source array (or its clone) and the window starts 8 bytes past
	 * the caller's offset. Factories instead build an exact-size array with offset 0.
	 */
	public int payloadLength;
	/**
	 * Null when there is no payload. In that case toByteArray emits only the header, and
	 * getLE32Data returns -1 because payloadLength is 0.
	 */
	public byte[] payload;

	// Constructor...
	public CommandPacket() {
	}

	/**
	 * Parses the whole array as one message and keeps a clone, so later changes to buf do not
	 * reach the packet.
	 */
	public CommandPacket(byte[] buf) {
		parseFromByteArray(buf, 0, buf.length, true);
	}

	/**
	 * Parses size bytes starting at offset, keeping a clone of the full array.
	 */
	public CommandPacket(byte[] buf, int offset, int size) {
		parseFromByteArray(buf, offset, size, true);
	}

	/**
	 * With bufAlloc false the packet holds a reference to buf itself: no copy is made, but later
	 * writes to buf show through in the payload.
	 */
	public CommandPacket(byte[] buf, int offset, int size, boolean bufAlloc) {
		parseFromByteArray(buf, offset, size, bufAlloc);
	}

	/**
	 * Reads the header in wire order from buf[offset, offset+size): type (2 bytes LE), source (1),
	 * destination (1), length (2 LE), feature (2 LE). If the reader throws IOException, it is
	 * printed and swallowed, so the caller gets no signal and the fields read before the failure
	 * keep their new values.
	 */
	public  void parseFromByteArray(byte[] buf, int offset, int size, boolean bufAlloc) {
		ByteReader reader = new ByteReader(new ByteArrayInputStream(buf, offset, size));
		try {
			packetType = (int)reader.readInt16LE();
			
			sourceId = reader.read();
			
			destinationId = reader.read();
			
			packetLength = (int)reader.readInt16LE();
			
			packetFeature = (int)reader.readInt16LE();

			// Payload fields are set only when bytes remain past the 8-byte header. For size 8 or
			// less they keep their previous values, which are null and 0 on a freshly constructed
			// instance. The window length comes from size, not from the header's packetLength.
			if (size > 8) {
                if (bufAlloc) {
                    // Clones the entire array, not just the slice, so payloadOffset stays valid in
                    // the copy. E.g. offset 16 and size 20 give payloadOffset 24 and payloadLength
                    // 12 in either branch.
                    payload = buf.clone();
                } else {
                    payload = buf;
                }
                payloadOffset = offset + 8;
                payloadLength = size - 8;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the header in the same field order parseFromByteArray reads it, then appends only the
	 * payload window. packetLength is written as held, not recomputed, so code that swaps the
	 * payload after construction must also update packetLength. On IOException the trace is
	 * printed and whatever bytes were written so far are returned.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt16LE(packetType);
			writer.write(sourceId);
			writer.write(destinationId);
			writer.writeInt16LE(packetLength); 
			writer.writeInt16LE(packetFeature);
			
			// Packets with a null payload, such as the header-only requests, serialize to exactly
			// 8 bytes.
			if (payload != null) {
				writer.write(payload, payloadOffset, payloadLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes.toByteArray();
	}

	/**
	 * Returns the index-th 32-bit word of the payload window via ByteUtil.LE32, or -1 when the
	 * window is too short. With payloadLength 8, index 1 needs 8 bytes and reads from
	 * payloadOffset + 4, while index 2 needs 12 and yields -1. A word that really holds -1 cannot
	 * be told apart from a missing one.
	 */
	public int getLE32Data(int index) {
		if (payloadLength >= 4 * (index + 1)) {
			return ByteUtil.LE32(payload, payloadOffset + 4 * index);
		} else {
			return -1;
		}
	}

	/**
	 * Treats the first payload word as the reply's status; a reply with fewer than 4 payload bytes
	 * gives -1.
	 */
	public int getReturnCode() {
		return getLE32Data(0);
	}

	/**
	 * Same as passing 0, so the request goes out with source 0.
	 */
	public static CommandPacket createInitDevicePacket() {
		return createInitDevicePacket(0);
	}

	/**
	 * Only whether hifTaskId is zero matters: 0 gives source 0 and any other value gives
	 * SMS_HOST_LIB_INTERNAL. The destination is HIF_TASK either way. The payload is a single zero
	 * word, hence packetLength 12 = 8-byte header + 4.
	 */
	public static CommandPacket createInitDevicePacket(int hifTaskId) {
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_INIT_DEVICE_REQ;
        if (hifTaskId == 0) {
            packet.sourceId = 0;

        } else {
            packet.sourceId = SMS_HOST_LIB_INTERNAL;

        }

		packet.destinationId = HIF_TASK;
		packet.packetLength = 12;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ByteWriter writer = new ByteWriter(bytes);
			writer.writeInt32LE(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The writer's output becomes the payload, so payloadLength is whatever was actually
		// written, here 4 bytes.
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isInitDeviceResponse() {
		return (packetType == MSG_SMS_INIT_DEVICE_RES);
	}

	/**********************************************************
	* Data Download to SRAM *
	**********************************************************/
	public static CommandPacket createDataDownloadPacket(int address, byte[] data,    int offset, int size) {
		// Payload is the 32-bit target address followed by size bytes copied from data starting at
		// offset. E.g. size 240 gives a 244-byte payload and packetLength 252. sourceId is 0, as
		// in the other download-sequence builders.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_DATA_DOWNLOAD_REQ;
        packet.sourceId = 0;
		packet.destinationId = HIF_TASK;
		// Counts the 4-byte address, the data bytes and the 8-byte header.
		packet.packetLength = (4 + size) + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		packet.payload = new byte[4 + size];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(address);
			writer.write(data, offset, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The final payload is the writer's output, and payloadLength is taken from it.
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isDataDownloadResponse() {
		return (packetType == MSG_SMS_DATA_DOWNLOAD_RES);
	}

	/***********************************************************
	* This function asks NovaMTV Chip to validate the downloaded data *
	***********************************************************/
	public static CommandPacket createDataValidityPacket(int address, int size) {
		// Three words: address, size, and a checksum field sent as 0. That is 12 payload bytes, so
		// packetLength is 20.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_DATA_VALIDITY_REQ;
        packet.sourceId = 0;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 12 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(address);
			writer.writeInt32LE(size);
			writer.writeInt32LE(0); // CRC Checksum
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isDataValidityResponse() {
		return (packetType == MSG_SMS_DATA_VALIDITY_RES);
	}

	/***********************************************************
	* This function notifies NovaMTV Chip that the SW download is compleed *
	***********************************************************/
	public static CommandPacket createSWDownloadTriggerPacket(int modeSwitchOffset) {
		// Sends modeSwitchOffset followed by four more words, 20 payload bytes in total, so
		// packetLength is 28 in both branches. The four words depend on standard when this is
		// called: CMMB gets 3, 512, 0, 1, and any other standard gets 5, 1024, 0, 4.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_SWDOWNLOAD_TRIGGER_REQ;
        packet.sourceId = 0;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 20 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(modeSwitchOffset);
			if (standard == CMMB) {
				writer.writeInt32LE(3); // mode
				writer.writeInt32LE(512);
				writer.writeInt32LE(0); // postExecuteDelay
				writer.writeInt32LE(1); // parmatersNumber
			} else {
				writer.writeInt32LE(5); // mode
				writer.writeInt32LE(1024);
				writer.writeInt32LE(0); // postExecuteDelay
				writer.writeInt32LE(4); // parmatersNumber
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isSWDownloadTriggerResponse() {
		return (packetType == MSG_SMS_SWDOWNLOAD_TRIGGER_RES);
	}

	/***********************************************
	* This function notifies SMS Chip for RF Tune *
	***********************************************/
	public static CommandPacket createRFTunePacket(int frequency,
			int bandwidth) {
		// The payload starts with frequency, then a bandwidth code. ONESEG switches the message to
		// the ISDBT tune type; every other standard uses the generic RF tune type.
		CommandPacket packet = new CommandPacket();
		if (standard == ONESEG) {
			packet.packetType = MSG_SMS_ISDBT_TUNE_REQ;
		} else {
			packet.packetType = MSG_SMS_RF_TUNE_REQ;
		}
        packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;

		// Must match the words written below: ONESEG writes 4 words (16 bytes), CMMB 2 (8), and
		// DVBT or ATSC_MH 3 (12), each plus the 8-byte header. Changing what a branch writes needs
		// the matching length changed here.
		if (standard == ONESEG) {
			packet.packetLength = 16 + 8;
		} else if (standard == CMMB) {
			packet.packetLength = 8 + 8;
		} else {
			packet.packetLength = 12 + 8;
		}
		// CMMB tune requests are marked static; all others are dynamic.
		if (standard == CMMB) {
			packet.packetFeature = FLAG_STATIC_MSG;
		} else {
			packet.packetFeature = FLAG_DYNAMIC_MSG;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(frequency);
			// Bandwidth is matched exactly in Hz: 7000000 → 1, 6000000 → 2, 5000000 → 3. Any other
			// value, including 8000000, becomes code 0.
			if (bandwidth == 7000000) {
				writer.writeInt32LE(1);
			} else if (bandwidth == 6000000) {
				writer.writeInt32LE(2);
			} else if (bandwidth == 5000000) {
				writer.writeInt32LE(3);
			} else {
				writer.writeInt32LE(0);
			}
			// For every standard except CMMB, the fixed 12000000 word comes third. ONESEG then
			// adds the segment-id word as the fourth.
			if (standard != CMMB) {
				// transmission mode is set only in case of non CMMB
				// ISDBT/DVBT
				writer.writeInt32LE(12000000);
				if (standard == ONESEG) {
					// setting ISDBT segment ID
					writer.writeInt32LE(0);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// payloadLength comes from the bytes written here, while packetLength comes from the
		// standard branch above; both depend on the same standard value.
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	/**
	 * Depends on the standard set now, not the one in force when the request was built, so
	 * standard must not change between sending a tune request and checking its reply.
	 */
	public boolean isRFTuneResponse() {
		if (standard == ONESEG) {
			return (packetType == MSG_SMS_ISDBT_TUNE_RES);
		} else {
			return (packetType == MSG_SMS_RF_TUNE_RES);
		}
	}
	
	/**********************************************
	* This function creates Add PID Packet *
	**********************************************/
	public static CommandPacket createAddPidPacket(int dwPidNum) {
		// One word, the PID number, giving packetLength 12.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ADD_PID_FILTER_REQ;
        packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(dwPidNum);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isAddPidResponse() {
		return (packetType == MSG_SMS_ADD_PID_FILTER_RES);
	}


	/*************************************************
	* This function notifies NovaMTV Chip to remove PID from PID filter *
	*************************************************/
	public static CommandPacket createRemovePidPacket(int pidNumber) {
		// Same one-word layout as the add-PID request, differing only in message type.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_REMOVE_PID_FILTER_REQ;
        packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(pidNumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isRemovePidResponse() {
		return (packetType == MSG_SMS_REMOVE_PID_FILTER_RES);
	}

	/**
	 * ONESEG and CMMB use the extended statistics type; every other standard uses the basic one.
	 * There is no payload, so the packet serializes to the 8-byte header.
	 */
	public static CommandPacket createGetStatisticPacket() {
		CommandPacket packet = new CommandPacket();
		if ((standard == ONESEG) || (standard == CMMB)) {
			packet.packetType = MSG_SMS_GET_STATISTICS_EX_REQ;
		} else {
			packet.packetType = MSG_SMS_GET_STATISTICS_REQ;
		}
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;
		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}

	/**
	 * Accepts either statistics reply type whatever standard is set, so it does not reveal which
	 * form was requested.
	 */
	public boolean isGetStatisticResponse() {
		return (packetType == MSG_SMS_GET_STATISTICS_RES)
				|| (packetType == MSG_SMS_GET_STATISTICS_EX_RES);
	}

	/*************************************************
	* This function sends to NovaMTV Chip a Get Version Message *
	*************************************************/
	public static CommandPacket createGetVersionPacket() {
		// Always asks with the extended version type, while isGetVersionResponse also accepts the
		// basic version reply.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_GET_VERSION_EX_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;
		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}

	public boolean isGetVersionResponse() {
		return (packetType == MSG_SMS_GET_VERSION_RES)
				|| (packetType == MSG_SMS_GET_VERSION_EX_RES);
	}

	/*****************************************
	* This function creates GPIO configuration message *
	*****************************************/
	public static CommandPacket createGpioConfigPacket(int gpioPin,
			int gpioDirection) {
		// Six words in the order shown; only pin and direction come from the caller, the other
		// four are 0. That is 24 payload bytes plus 8, giving 32.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_GPIO_CONFIG_EX_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 24 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(gpioPin); // GPIO PIN number
			writer.writeInt32LE(0); // PullUpDown
			writer.writeInt32LE(0); // InputCharacteristics
			writer.writeInt32LE(0); // OutputSlewRate
			writer.writeInt32LE(gpioDirection); // GPIO Direction
			writer.writeInt32LE(0); // OutputDriving
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isGpioConfigResponse() {
		return (packetType == MSG_SMS_GPIO_CONFIG_EX_RES);
	}

	/*************************************************
	* This function creates GPIO set level request *
	*************************************************/
	public static CommandPacket createGpioSetLevelPacket(int gpioPin,
			int value) {
		// Three words: pin, level value, then group 0, for packetLength 20.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_GPIO_SET_LEVEL_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 12 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(gpioPin);
			writer.writeInt32LE(value);
			writer.writeInt32LE(0); // GroupNum
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	/**
	 * Despite the name, this matches the set-level reply code, not the request.
	 */
	public boolean isGpioSetLevelPacket() {
		return (packetType == MSG_SMS_GPIO_SET_LEVEL_RES);
	}

	/*************************************************
	* This function creates GPIO get level request *
	*************************************************/
	public static CommandPacket createGpioGetLevelPacket(int gpioPin) {
		// Two words, pin then group 0, so packetLength is 16.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_GPIO_GET_LEVEL_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(gpioPin);
			writer.writeInt32LE(0); // GroupNum
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	/**
	 * Matches the get-level reply code only.
	 */
	public boolean isGpioGetLevelPacket() {
		return (packetType == MSG_SMS_GPIO_GET_LEVEL_RES);
	}

	/**
	 * This predicate and those that follow check codes with no request counterpart here. Each
	 * compares packetType only and ignores the payload.
	 */
	public boolean isDabChannel() {
		return (packetType == MSG_SMS_DAB_CHANNEL);
	}

	public boolean isHOPerSliceInd() {
		return (packetType == MSG_SMS_HO_PER_SLICES_IND);
	}
    
    public boolean isHOInbandPower(){
        return (packetType == MSG_SMS_HO_INBAND_POWER_IND);
    }

	public boolean isSignalDetected() {
		return (packetType == MSG_SMS_SIGNAL_DETECTED_IND);
	}

	public boolean isNoSignalResponse() {
		return (packetType == MSG_SMS_NO_SIGNAL_IND);
	}

	public boolean isInterfaceLock() {
		return (packetType == MSG_SMS_INTERFACE_LOCK_IND);
	}

	public boolean isInterfaceUnlock() {
		return (packetType == MSG_SMS_INTERFACE_UNLOCK_IND);
	}

	/**********************************************
	* This function creates Start Ensemble Packet *
	**********************************************/
	public static CommandPacket createStartEnsemblePacket(int dwEnsembleId,
			int dwSubChId) {
		// Two words, ensemble id then sub-channel id. packetFeature is the literal 1, the same
		// value as FLAG_STATIC_MSG.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ATSC_START_ENSEMBLE_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		// length 8 + 8 bytes of the length of Payload
		packet.packetLength = 8 + 8;
		packet.packetFeature = 1;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(dwEnsembleId);
			writer.writeInt32LE(dwSubChId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isStartEnsembleResponse() {
		return (packetType == MSG_SMS_ATSC_START_ENSEMBLE_RES);
	}

	/*************************************************************
	* This function sends to NovaMTV Chip a Get list of IP Filter Message *
	*************************************************************/
	public static CommandPacket createGetIpFilterListPacket() {
		// Header-only request that serializes to 8 bytes.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ATSC_IP_FILTER_GET_LIST_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;
		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}

	public boolean isGetIpFilterListResponse() {
		return (packetType == MSG_SMS_ATSC_IP_FILTER_GET_LIST_RES);
	}

	/***********************************************************
	* This function notifies NovaMTV Chip to add IP to IP filter *
	***********************************************************/
	public static CommandPacket createAddIpFilterPacket(int dwIpAddress) {
		// Seven 32-bit fields, 28 bytes: six words written as 0, then the address. Only the
		// address goes through writeInt32 instead of writeInt32LE, so its byte order can differ
		// from the other words.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ATSC_IP_FILTER_ADD_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 28 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(0); // MinPort
			writer.writeInt32LE(0); // MaxPort
			writer.writeInt32LE(0); // ProtocolId
			writer.writeInt32LE(0); // ServiceType
			writer.writeInt32LE(0); // DestMacAddrHigh
			writer.writeInt32LE(0); // DestMacAddrLow
			writer.writeInt32(dwIpAddress); // IP address is sent as is - not
											// writer as LittleEndian DWORD
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isAddIpFilterResponse() {
		return (packetType == MSG_SMS_ATSC_IP_FILTER_ADD_RES);
	}

	/*************************************************************
	* This function notifies NovaMTV Chip to remove add IP from IP filter *
	*************************************************************/
	public static CommandPacket createRemoveIpFilterPacket(int dwIpAddress) {
		// Same 28-byte layout as createAddIpFilterPacket, differing only in message type; a change
		// to one layout needs the same change in the other.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ATSC_IP_FILTER_REMOVE_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 28 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(0); // MinPort
			writer.writeInt32LE(0); // MaxPort
			writer.writeInt32LE(0); // ProtocolId
			writer.writeInt32LE(0); // ServiceType
			writer.writeInt32LE(0); // DestMacAddrHigh
			writer.writeInt32LE(0); // DestMacAddrLow
			writer.writeInt32(dwIpAddress); // IP address is sent as is - not
											// writer as LittleEndian DWORD
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isRemoveIpFilterResponse() {
		return (packetType == MSG_SMS_ATSC_IP_FILTER_REMOVE_RES);
	}

	/****************************************************************
	* This function notifies NovaMTV Chip to remove all IP from IP filter *
	****************************************************************/
	public static CommandPacket createRemoveAllIpFilterPacket() {
		// Header-only request with no address argument.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;
		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}

	public boolean isRemoveAllIpFilterResponse() {
		return (packetType == MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_RES);
	}

	/***********************************************************************
	* This function creates MSG_SMS_FAST_INFORMATION_CHANNEL_REQ Packet *
	***********************************************************************/
	public static CommandPacket createFastInformationChannelPacket() {
		// Header-only request, 8 bytes when serialized.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_FAST_INFORMATION_CHANNEL_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;
		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}

	public boolean isFastInformationChannelResponse() {
		return (packetType == MSG_SMS_FAST_INFORMATION_CHANNEL_RES);
	}

	/**
	 * Matches the data message code, which has no request pair in this class.
	 */
	public boolean isDataMessage() {
		return (packetType == MSG_SMS_DATA_MSG);
	}

	/*******************************************************
	* This function notifies NovaMTV Chip that the IP or all IP is requested *
	*******************************************************/
	public static CommandPacket createSetAllIpPacket(int all_ip) {
		// One word passed through as given; the value is not checked.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_ATSC_SET_ALL_IP_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(all_ip);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isSetAllIpResponse() {
		return (packetType == MSG_SMS_ATSC_SET_ALL_IP_RES);
	}

	/***********************************************************
	* This function notifies NovaMTV Chip to set the output transport *
	* interface (TS0 or TS1) when using ATSC-MH standard
	***********************************************************/
	public static CommandPacket createSetOutputModePacket(int outputMode) {
		// One word selecting the output, passed through unchecked.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_SET_OUTPUT_MODE_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(outputMode);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isSetOutputModeResponse() {
		return (packetType == MSG_SMS_SET_OUTPUT_MODE_RES);
	}

	/***********************************************************
	* This function notifies NovaMTV Chip that we need to start control info *
	***********************************************************/
	public static CommandPacket createCmmbStartControlInfoPacket() {
		// A static message whose two words are both -1; each is written as four 0xFF bytes.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_START_CONTROL_INFO_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(-1);
			writer.writeInt32LE(-1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isCmmbStartControlInfoResponse() {
		return (packetType == MSG_SMS_CMMB_START_CONTROL_INFO_RES);
	}

	/***********************************************************
	* This function notifies NovaMTV Chip that we need to stop control info *
	***********************************************************/
	public static CommandPacket createCmmbStopControlInfoPacket() {
		// Header-only, but flagged static, unlike the header-only builders above that use
		// FLAG_DYNAMIC_MSG.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_STOP_CONTROL_INFO_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;

		return packet;
	}

	public boolean isCmmbStopControlInfoResponse() {
		return (packetType == MSG_SMS_CMMB_STOP_CONTROL_INFO_RES);
	}

	/**
	 * Three words: two -1 words, then the service handle, giving packetLength 20.
	 */
	public static CommandPacket createCmmbStartServicePacket(int serviceHandle) {
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_START_SERVICE_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 12 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(-1);
			writer.writeInt32LE(-1);
			writer.writeInt32LE(serviceHandle);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isCmmbStartServiceResponse() {
		return (packetType == MSG_SMS_CMMB_START_SERVICE_RES);
	}

	/*********************************************************************
	* This function notifies NovaMTV Chip that we need Stop Receiving a Service *
	*********************************************************************/
	public static CommandPacket createCmmbStopServicePacket(int hService) {
		// One word holding the handle. Unlike the start-service request, it has no leading -1
		// words.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_STOP_SERVICE_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(hService);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isCmmbStopServiceResponse() {
		return (packetType == MSG_SMS_CMMB_STOP_SERVICE_RES);
	}

	/***********************************************************
	* This function notifies NovaMTV Chip to prevent sending TS0 output in case of other medium transport *
	***********************************************************/
	public static CommandPacket createCmmbSetAutoOutputTs0Packet(boolean autoOutputTs0) {
		// The boolean becomes a single word, 1 for true and 0 for false.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_SET_AUTO_OUTPUT_TS0_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(autoOutputTs0 ? 1 : 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isCmmbSetAutoOutputTs0Response() {
		return (packetType == MSG_SMS_CMMB_SET_AUTO_OUTPUT_TS0_RES);
	}

	/*******************************************************************
	* This function creates MSG_SMS_CMMB_SET_CA_CW_REQ Packet (Set Control Words) *
	*******************************************************************/
	public static CommandPacket createCmmbSetCaControlWordsPacket(int hService, int controlWordMsbByte, byte[] key) {
		// Payload is hService, controlWordMsbByte, then key written whole. packetLength is fixed
		// at 56, so key is expected to be 40 bytes for the header to agree with the 8 + 4 + 4 +
		// key bytes sent.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_SET_CA_CW_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 48 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(hService);
			writer.writeInt32LE(controlWordMsbByte);
			writer.write(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isCmmbSetCaControlWorldsResponse() {
		return (packetType == MSG_SMS_CMMB_SET_CA_CW_RES);
	}

	/*************************************************************************
	* This function creates MSG_SMS_CMMB_SET_CA_SALT_REQ Packet (Set Salt Keys) *
	*************************************************************************/
	public static CommandPacket createCmmbSetCaSaltKeysPacket(int hService, int controlWordMsbByte, byte[] videoKey,
			byte[] audioKey, byte[] dataKey) {
		// packetLength is fixed at 40, meaning a 32-byte payload. After the two leading words, the
		// three keys are therefore expected to total 24 bytes; they are written whole, in video,
		// audio, data order.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_SET_CA_SALT_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 32 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(hService);
			writer.writeInt32LE(controlWordMsbByte);
			writer.write(videoKey);
			writer.write(audioKey);
			writer.write(dataKey);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isCmmbSetCaSaltKeysResponse() {
		return (packetType == MSG_SMS_CMMB_SET_CA_SALT_RES);
	}

	/**********************************************************
	* This function notifies NovaMTV Chip with option of Smart Card init. *
	**********************************************************/
	public static CommandPacket createSmartCardInitPacket() {
		// Builds the payload directly as four zero bytes rather than through a ByteWriter; the
		// result equals one zero word in either byte order.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_SMART_CARD_INIT_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		packet.payload = new byte[4];
		packet.payload[0] = 0; // CA Init
		packet.payload[1] = 0;
		packet.payload[2] = 0;
		packet.payload[3] = 0;
		packet.payloadOffset = 0;
		packet.payloadLength = 4;

		return packet;
	}

	public boolean isSmartCardInitRespone() {
		return (packetType == MSG_SMS_SMART_CARD_INIT_RES);
	}

	/**********************************************************
	* This function notifies NovaMTV Chip to send to NovaMTV Smart Card APP *
	**********************************************************/
	public static CommandPacket createSmartCardWritePacket(byte[] buffer) {
		// Uses the caller's array as the payload without copying, so changes to buffer before
		// toByteArray are what gets sent. The source id differs from the neighbouring builders. A
		// null buffer throws NullPointerException when the length is computed.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_SMART_CARD_WRITE_REQ;
		packet.sourceId = SMS_HOST_LIB_INTERNAL;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 8 + buffer.length;
		packet.packetFeature = FLAG_STATIC_MSG;

		packet.payload = buffer;
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isSmartCardWriteResonse() {
		return (packetType == MSG_SMS_SMART_CARD_WRITE_RES);
	}

	public boolean isSmartCardReadIndicator() {
		return (packetType == MSG_SMS_SMART_CARD_READ_IND);
	}

	/**
	 * Two words, flag 0 and key type 2, then four single bytes written one at a time. That makes
	 * 12 payload bytes and packetLength 20.
	 */
	public static CommandPacket createCmmbSmdSnPacket() {
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_CMMB_SMD_SN_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 12 + 8;
		packet.packetFeature = FLAG_DYNAMIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(0); // wFlag
			writer.writeInt32LE(2); // bKeyType
			writer.write(0x34); // Default SMD Serial Number [52,34,108,110]
			writer.write(0x22); // Default SMD Serial Number [52,34,108,110]
			writer.write(0x6C); // Default SMD Serial Number [52,34,108,110]
			writer.write(0x6E); // Default SMD Serial Number [52,34,108,110]
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}

	public boolean isCmmbSmdSnResponse() {
		return (packetType == MSG_SMS_CMMB_SMD_SN_RES);
	}

	/*******************************************************************
	* This function creates MSG_SMS_SET_PERIODIC_STATISTICS_REQ Packet *
	*******************************************************************/
	public static CommandPacket createSetPeriodicStatisticsPacket(boolean isPeriodicRequested) {
		// The boolean becomes one word, 1 or 0; the packet is flagged static.
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_SET_PERIODIC_STATISTICS_REQ;
		packet.sourceId = SMS_HOST_LIB;
		packet.destinationId = HIF_TASK;
		packet.packetLength = 4 + 8;
		packet.packetFeature = FLAG_STATIC_MSG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(bytes);
		try {
			writer.writeInt32LE(isPeriodicRequested ? 1 : 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}

	public boolean isSetPeriodicStatisticsResponse() {
		return (packetType == MSG_SMS_SET_PERIODIC_STATISTICS_RES);
	}

	/**
	 * Matches the notification code by packetType alone.
	 */
	public boolean isHostNotificationIndicator() {
		return (packetType == MSG_SMS_HOST_NOTIFICATION_IND);
	}

	/**
	 * Matches the CA service indication by packetType alone; any details stay in the payload for
	 * getLE32Data.
	 */
	public boolean isCmmbCAServiceIndicator() {
		return (packetType == MSG_SMS_CMMB_CA_SERVICE_IND);
	}

}
