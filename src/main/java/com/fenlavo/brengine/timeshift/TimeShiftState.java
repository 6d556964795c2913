package com.fenlavo.brengine.timeshift;

//======================================================================================
// 타임쉬프트 상태를 담는 구조체.
//######################################################################################
public class TimeShiftState {
	/**
	 * Plain snapshot of timeshift progress; each value is stored in whatever unit the caller
	 * passes.
	 */
	public static class MilePost {
		public int PlayPosition;        // 현재 재생위치
		public int Density;                // 재생 밀도
		public int BufferedInTime;        // 버퍼링 된 시간량
		public int BufferedMegaByte;    // 버퍼링 된 양 (MB)
		public int RecordPositionBegin;    // 레코드 구간 시작
		public int RecordPositionEnd;    // 레코드 구간 끝
		public int RecordedTime;        // 녹화된 시간
		
		
		/**
		 * Stores all seven values as given, with no range checks, and always returns true.
		 */
		public boolean setMilePost(int playPosition, int density, int bufferedInTime, int bufferedMegaByte, int recordPositionBegin, int recordPositionEnd, int recordedTime) {
			PlayPosition = playPosition;
			Density = density;
			BufferedInTime = bufferedInTime;
			BufferedMegaByte = bufferedMegaByte;
			RecordPositionBegin = recordPositionBegin;
			RecordPositionEnd = recordPositionEnd;
			RecordedTime = recordedTime;
			return true;
		}
	}
	
}
