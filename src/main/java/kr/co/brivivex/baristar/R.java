package kr.co.brivivex.baristar;

public final class R {
	public static final class attr {
		public static final int checkable=0x7f010000;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020106;
	}
	public static final class id {
		public static final int navigation_content=0x7f0e00fe;
		public static final int realtabcontent=0x7f0e0102;
	}
	public static final class layout {
		public static final int fragment_navigation=0x7f030030;
		public static final int fragment_tabbar=0x7f030034;
	}
	public static final class style {
		public static final int Dialog=0x7f070002;
		public static final int DialogText=0x7f070000;
		public static final int DialogText_Title=0x7f070001;
	}
	public static final class anim {
		public static final int clockwise_rotation = 0x7f040000;
		public static final int slide_left = 0x7f040007;
		public static final int slide_right = 0x7f040008;

	    public static final int push_left_in = 0x7f040001;
	    public static final int push_left_out = 0x7f040002;
	    public static final int push_right_in = 0x7f040003;
	    public static final int push_right_out = 0x7f040004;
	    public static final int push_top_in = 0x7f040005;
	    public static final int push_top_out = 0x7f040006;
	}

	public static final class styleable {
		/**
		 * Attribute declaration.
		 * <p>Includes the following declarations:</p>
		 * <ul>
		 * <li>attr checkable</li>
		 * </ul>
		 * 
		 * @attr ref kr.co.brivivex.baristar.R.styleable#BNLinearLayout_checkable
		 */
		public static final int BNLinearLayout_checkable = 0;
		/**
		 * Attributes that can be used with a BNLinearLayout.
		 * <p>Includes the following declarations:</p>
		 * <ul>
		 * <li>{@link #BNLinearLayout_checkable kr.co.brivivex.baristar:checkable}</li>
		 * </ul>
		 * 
		 */
		public static final int[] BNLinearLayout = {
			0x7f010000
		};
	}
}
