package kr.co.brivivex.media;

import java.util.LinkedList;
import java.util.Queue;

// =============================================================================
// Media Packet Queue Class
// =============================================================================

public class MediaPacketQueue {
	
	private Queue<MediaPacket>	queuePacket = new LinkedList<MediaPacket>();
	private int					actualQLen = 0;
	private int					currentQLen = 0;
	
	
	// allocate : 패킷 버퍼 할당 함수
	public boolean allocate(int allocatedCount)
	{
		// Returns false without touching the queue when allocatedCount is 0 or less.
		boolean     isSuccess = false;
		
		if (allocatedCount > 0) {
			// 로컬 변수 초기화
			MediaPacket packet;
			int     packetNo = 0;

			for (packetNo = 0; packetNo < allocatedCount; packetNo++) {

				packet = new MediaPacket();
				if (packet == null) {
					break;
				}

				try {
					queuePacket.add(packet);
				} catch (IllegalStateException ex) {
					break;
				}
			}

			// 할당에 실패하면 버퍼를 해제함
			if (packetNo != allocatedCount) {
				release();
			} else {
				// The counters are replaced, not added to.
				actualQLen = allocatedCount;
				currentQLen = allocatedCount;
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	
	// release : 버퍼 할당 해제 함수
	public void release()
	{
		// Each packet is cleared as it is dropped, so a caller still holding one sees it emptied.
		MediaPacket	packet;
		int			deleteNo = 0;
		
		while (queuePacket.size() > 0) {

			packet = queuePacket.poll();
			deleteNo++;
			packet.clear();
		}
		
		actualQLen = 0;
		currentQLen = 0;
	}// release
	
	
	// size : Queue에 있는 패킷 수를 알아내는 함수
	public int size()
	{
		return queuePacket.size();
	}// size
	
	
	// delete : 버퍼로부터 패킷을 얻어내는 함수
	public MediaPacket delete()
	{
		// Returns null when the queue is empty.
		MediaPacket	packet = null;

		if (queuePacket.size() > 0) {

			packet = queuePacket.poll();
			currentQLen = queuePacket.size();
		}

		return packet;
	}// delete
	
	
	// insert : 패킷을 Queue에 삽입 하는 함수
	public void insert(MediaPacket mediaPacket)
	{
		// A null packet is ignored.
		if(mediaPacket != null){
			try {
				queuePacket.add(mediaPacket);
			} catch (IllegalStateException ex) {
				return;
			}
		}
	}// insert
	


}
