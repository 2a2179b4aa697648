/*
 * Holds shared UI state in static fields: layout sizes, colours, icon sheets and frame indices. It
 * also fills ScrollMenu instances for posts, comments, friends, groups and confirmations. The
 * static block fills the fixed values through initStatics. The screen-dependent margins and the
 * images are set only when getInstance first constructs the singleton. clears zeroes every field,
 * and the static block does not run again afterwards. Each build method gives its items sequential
 * ids from 0. transferMoney validates an amount before sending a request, and saveToFile hands
 * data to an UploadTask on a new thread.
 */
package app.battleship;

import vn.com.garvador.bigone2.Game;

public final class Display {
	/**
	 * Created lazily by getInstance. release and clears drop it, and the next getInstance builds a
	 * new one.
	 */
	private static Display instance;
    public static boolean restoring;
    public static javax.microedition.lcdui.Image attachedImage;
    public static javax.microedition.lcdui.Image fileTypeImage;
    public static int viewType;
    public static int highlightColor;
    public static int dividerColor;
    /**
     * These percentages apply to the shorter screen side; the constructor turns them into pixel
     * margins.
     */
    public static byte leftMarginPercent;
    public static byte topMarginPercent;
    public static byte iconGap;
    public static byte rowGap;
    public static byte padding;
    public static byte innerPadding;
    public static byte listItemHeight; 
    public static int thumbHeight;
    public static int leftMargin; 
    public static int topMargin; 
    public static int columnWidth; 
    public static int halfWidth;
    public static javax.microedition.lcdui.Image blogIcon16; 
    public static int blogIcon16Frames;
    public static byte commentFrame;
    public static byte likeFrame;
    public static byte styleThree;
    public static byte styleFour;
    public static byte styleFive;
    public static javax.microedition.lcdui.Image blogIcon24;
    public static int blogIcon24Frames;
    /**
     * These are frame indices into the blogIcon24 sheet, which the menu builders pass with
     * blogIcon24Frames (10) as the sheet size.
     */
    public static byte typeDefault;
    public static byte typeDelete; 
    public static byte typeSend;
    private static byte typeLike;
    private static byte typeEdit;
    private static byte typeAlbum;
    private static byte typePhoto;
    public static int bigIconSize;
    public static javax.microedition.lcdui.Image mainMenuImage;
    public static int pageSize;
    public static String memoryCardPath; 
    public static String photosDir; 
    
    static
    {
    	// Runs once, when the class is first loaded, so the fixed values exist before any menu
    	// builder or constructor reads them.
    	Static.regClass(29);
    	initStatics();
    }
 
    public Display()
    {
    	//================== khoi tao ===============
    	int screenW = Game.canvas.getWidth();
        int screenH = Game.canvas.getHeight();
        
        // Multiplying before dividing keeps integer precision. On a 240x320 screen, the shorter
        // side is 240: leftMargin = 20*240/100 = 48, topMargin = 30*240/100 = 72, and thumbHeight
        // = 48.
        leftMargin = leftMarginPercent * java.lang.Math.min(screenW, screenH) / 100; 
        topMargin = topMarginPercent * java.lang.Math.min(screenW, screenH) / 100;
        thumbHeight = 20 * java.lang.Math.min(screenW, screenH) / 100; // 20% canh ngan cua man hinh
        // Splits the width into four columns after an 8-pixel allowance. For example, (240 - 8) /
        // 4 = 58 pixels.
        columnWidth = (screenW - 8) / 4;
        halfWidth = 50 * screenW / 100;
        
        // Each resource load catches IOException and leaves its field null, so one missing image
        // does not stop construction. Code that reads these fields can see null.
        try
        {
        	blogIcon16 = javax.microedition.lcdui.Image.createImage("/images/image_blog16.png");
        }
        catch(java.io.IOException ex)
        {
        	blogIcon16 = null;
        }
        try{
            javax.microedition.lcdui.Image img = 
            	javax.microedition.lcdui.Image.createImage("/images/image_group16.png");
        }catch(java.io.IOException ex){}
        try
        {
        	blogIcon24 = javax.microedition.lcdui.Image.createImage("/images/image_blog24.png");
        }
        catch(java.io.IOException ex)
        {
        	blogIcon24 = null;
        }
        try
        {
        	attachedImage = javax.microedition.lcdui.Image.createImage("/images/attached_img.png");
        }
        catch(java.io.IOException ex)
        {
        	attachedImage = null;
        }
        try
        {
        	fileTypeImage = javax.microedition.lcdui.Image.createImage("/images/filetype.png");
        }
        catch(java.io.IOException ex)
        {
        	fileTypeImage = null;
        }
        
        try
        {
        	mainMenuImage = javax.microedition.lcdui.Image.createImage("/images/blog_mainmenu.png");
        }
        catch(java.io.IOException ex)
        {
        	mainMenuImage = null;
        }
        
        // Creates the ImageCache singleton together with Display, so the cache exists from the
        // first getInstance onward.
        ImageCache.getInstance();
    }
    /**
	 * Tra ve instance cua Display
	 * @return Display
	 */
	public static Display getInstance()
	{
		// Not synchronized. The instance reads the canvas size only when it is built, so a later
		// size change is picked up only after release and a new call.
		if(Display.instance == null)
        {   
			Display.instance = new Display();
        }
		return Display.instance;
	}
	
	/**
	 * Release instance cua Display
	 */
	public static void release()
	{
		// Drops only the reference. The static sizes and images keep their values until the next
		// construction overwrites them or clears resets them.
		Display.instance = null;
	}
	/**
     * Xay dung menu cho mot bai viet
     */
    public static void buildPostMenu(final ScrollMenu menu)
    {
    	// Clearing first keeps repeated calls from stacking duplicate items. layout runs once,
    	// after all items are added.
    	menu.clearItems();
    	// The two numbers after the image select a frame within that image and give its frame
    	// count. Blog icons use blogIcon24Frames, and Game.actionIcons is passed with 8.
    	menu.addItem(0, "Bình luận", blogIcon24, 0, blogIcon24Frames, false);
    	menu.addItem(1, "Thích", blogIcon24, typeLike, 
    			blogIcon24Frames, false);
    	menu.addItem(2, "Tài khoản", Game.actionIcons, 3, 8, 
    			false);
    	menu.addItem(3, "Xem tường", Game.actionIcons, 2, 8, 
    			false);
    	menu.addItem(4, "Xem ảnh", blogIcon24, typePhoto, 
    			blogIcon24Frames, false);
    	menu.addItem(5, "Xem album", blogIcon24, typeAlbum, 
    			blogIcon24Frames, false);
    	menu.addItem(6, "Xóa", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);
    	menu.addItem(7, "Kết bạn", Game.actionIcons, 5, 8, 
    			false);
    	
    	menu.layout();
    }
    /**
     * Xay dung menu cho mot bai viet, co chuc nang xoa bai viet va loai khoi bang
     */
    public static void buildPostOwnerMenu(final ScrollMenu menu)
    {
    	menu.clearItems();
    	menu.addItem(0, "Bình luận", blogIcon24, 0, blogIcon24Frames, 
    			false);
    	menu.addItem(1, "Thích", blogIcon24, typeLike, 
    			blogIcon24Frames, false);
    	menu.addItem(2, "Xóa bài viết", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);
    	menu.addItem(3, "Tài khoản", Game.actionIcons, 3, 8, 
    			false);
    	menu.addItem(4, "Xem tường", Game.actionIcons, 2, 8, 
    			false);
    	menu.addItem(5, "Loại khỏi bang", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);
    	menu.addItem(6, "Kết bạn", Game.actionIcons, 5, 8, 
    			false);
    	
    	menu.layout();
    }
    /**
     * Xay dung menu cho mot loi binh
     */
    public static void buildCommentOwnerMenu(final ScrollMenu menu)
    {
    	menu.clearItems();
    	menu.addItem(0, "Tài khoản", Game.actionIcons, 3, 8, 
    			false);
    	menu.addItem(1, "Thích", blogIcon24, typeLike, 
    			blogIcon24Frames, false);
    	menu.addItem(2, "Xóa lời bình", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);
    	menu.addItem(3, "Kết bạn", Game.actionIcons, 5, 8, 
    			false);
    	menu.layout();
    }
    /**
     * Xay dung menu cho mot nguoi ban
     */
    static void buildFriendMenu(final ScrollMenu menu)
    {
    	menu.clearItems();
    	menu.addItem(0, "Tài khoản", Game.actionIcons, 3, 8, 
    			false);
    	menu.addItem(1, "Kết bạn", Game.actionIcons, 5, 8, 
    			false);
    	menu.addItem(2, "Xem tường", Game.actionIcons, 2, 8, 
    			false);
    	menu.addItem(3, "Xóa bạn", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);
    	// This shorter addItem form takes a single icon, with no frame index or frame count.
    	menu.addItem(4, "Mời tham gia BH", Game.defaultIcon, 
    			false);
    	menu.addItem(5, "Mời chơi", Game.actionIcons, 0, 8, 
    			false);
    	menu.addItem(6, "Chat", Game.actionIcons, 1, 8, 
    			false);
    	menu.addItem(7, "Thêm liên hệ", Game.actionIcons, 4, 8, 
    			false);
    	menu.addItem(8, "Tặng quà", Game.actionIcons, 6, 8, 
    			false);
    	menu.addItem(9, "Chuyển tiền", Game.actionIcons, 7, 8, 
    			false);
    	menu.addItem(10, "Gửi tin nhắn", blogIcon24, typeSend, 
    			blogIcon24Frames, false);
    	menu.layout();
    }
    /**
     * Xay dung menu cho mot thanh vien cua bang
     */
    public static void buildInviteMenu(final ScrollMenu menu)
    {
        menu.clearItems();
                
        menu.addItem(0, "Loại khỏi bang", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);
        menu.addItem(1, "Đồng ý", Game.defaultIcon, 
        		false);
        // Several different actions in this menu share the typeDelete frame as their icon.
        menu.addItem(2, "Mời lại", blogIcon24, typeDelete, blogIcon24Frames, false);
        menu.addItem(3, "Không đồng ý", blogIcon24, typeDelete, 
    			blogIcon24Frames, false);

        
        menu.addItem(4, "Gửi thông báo", blogIcon24, typeSend, 
    			blogIcon24Frames, false);
        menu.addItem(5, "Tài khoản", Game.actionIcons, 3, 8, 
        		false);
        menu.addItem(6, "Kết bạn", Game.actionIcons, 5, 8, 
        		false);
        menu.addItem(7, "Chọn làm PB", Game.defaultIcon, 
        		false);
        menu.addItem(8, "Thu hồi PB", Game.defaultIcon, 
        		false);
        menu.addItem(9, "Chuyển tiền", Game.actionIcons, 7, 8, 
        		false);
        menu.addItem(10, "Chat", Game.actionIcons, 1, 8, 
        		false);
    	menu.layout();
    }
    
    /**
     * Xay dung menu dong y / tu choi
     */
    static void buildYesNoMenu(final ScrollMenu menu)
    {
        // Produces the same two items as buildAgreeMenu, but is visible only within the package.
        menu.clearItems();
        menu.addItem(0, "Đồng ý", Game.defaultIcon, false);
        menu.addItem(1, "Từ chối", Game.defaultIcon, false);
        menu.layout();
    }
    /**
     * Xay dung menu lay anh
     */
    public static void buildPhotoSourceMenu(final ScrollMenu menu)
    {
        menu.clearItems();
        menu.addItem(0, "Chụp ảnh", Game.photoIcons, 1, 4, 
            false);
        menu.addItem(1, "Lấy từ điện thoại", Game.photoIcons, 2, 4, 
            false);
        menu.layout();
    }
    /**
     * Xay dung menu thao tac voi bang
     */
    public static void buildGroupActionMenu(final ScrollMenu menu)
    {
        menu.clearItems();
        menu.addItem(0, "Xem", Game.actionIcons, 2, 
            8, false);
        menu.addItem(1, "Nhập bang", blogIcon24, typeLike, 
                blogIcon24Frames, false);
        menu.addItem(2, "Rời bang", blogIcon24, typeDelete, 
        		blogIcon24Frames, false);
        menu.addItem(3, "Chỉnh sửa", blogIcon24, typeEdit, 
                blogIcon24Frames, false);
        menu.addItem(4, "Thành viên", Game.actionIcons, 5, 8, false);
        menu.addItem(5, "Xóa bang", blogIcon24, typeDelete, 
                blogIcon24Frames, false);
        menu.addItem(6, "Tài khoản BC", Game.actionIcons, 3, 8, 
            false);
        
        menu.layout();
    }
    /**
     * Xay dung menu dong y / tu choi
     */
    public static void buildAgreeMenu(final ScrollMenu menu)
    {
        menu.clearItems();
        menu.addItem(0, "Đồng ý", Game.defaultIcon, 
            false);
        menu.addItem(1, "Từ chối", Game.defaultIcon, 
            false);
        menu.layout();
    }

    /**
     * Xay dung menu thong tin cua bang
     */
    public static void buildGroupInfoMenu(final ScrollMenu menu)
    {
        menu.clearItems();
        menu.addItem(0, "Cấp độ", Game.defaultIcon, false);
        menu.addItem(1, "Ngày tạo", Game.defaultIcon, false);
        menu.addItem(2, "Lượng thành viên", Game.defaultIcon, false);
        menu.addItem(3, "Số lượt xem", Game.defaultIcon, false);
        menu.layout();
    }
    /**
     * The data, kind and target URL go unchanged to UploadTask. This method returns before
     * anything is written, so no write failure reaches the caller.
     */
    public static void saveToFile(byte[] imgData, int kind, String fileUrl)
    {
	   // Tao task upload va chay tren thread rieng
	   UploadTask ut = new UploadTask(fileUrl, imgData, kind);
	   // The file is written on its own thread so the caller returns at once. Each call starts another
	   // thread.
	   Thread t = new Thread(ut);
	   t.start();
    }
	
	public static void transferMoney(vn.com.garvador.bigone2.Display background, int receiverId, String amount, byte fromProfile)
	{
		// Any parse failure (empty text, letters, or a number outside int range) leaves the amount
		// at 0, which the range check below rejects.
		int moneyAmount = 0;
		try
		{
			moneyAmount = Integer.parseInt(amount);
		} catch(Exception ex)
		{
		}
		
		// Accepts 1 to 10,000,000 inclusive. For example, "500" sends request 126 with receiver,
		// amount and fromProfile boxed as Integer, Integer and Byte. "0", "-5" and "10000001" show
		// the error message instead.
		if(moneyAmount > 0 && moneyAmount <= 10000000)
			Game.sendRequest(background, 126, true, new Object[] {new Integer(receiverId), 
				new Integer(moneyAmount), new Byte(fromProfile)});
		else
			Game.showMessage(-1, "Số tiền chuyển không hợp lệ", background);
	}
	public static void initStatics()
	{
		//================== gan gia tri thuoc tinh ===============
		restoring = false;
        viewType = 7; 
        // Colours are 0xRRGGBB values, as Graphics.setColor takes them.
        highlightColor = 0x34B2BF;
        dividerColor = 0x9F9F9F;
        leftMarginPercent = 20;
        topMarginPercent = 30;
        iconGap = 4;
        rowGap = 5;
        padding = 3;
        innerPadding = 12;
        listItemHeight = 18;
        blogIcon16Frames = 6;
        commentFrame = 1;
        likeFrame = 2; 
        styleThree = 3;
        styleFour = 4;
        styleFive = 5;
        blogIcon24Frames = 10;
        typeDefault = 0;
        typeDelete = 1; 
        typeSend = 2;
        typeLike = 3;
        typeEdit = 4;
        typeAlbum = 6;
        typePhoto = 7;
        bigIconSize = 17;
        pageSize = 10;
        // System.getProperty returns null where the device does not define these FileConnection
        // properties, so either path may be null.
        memoryCardPath = System.getProperty("fileconn.dir.memorycard");
        photosDir = System.getProperty("fileconn.dir.photos");
        
	}
	/**
	 * Resets every static, including the singleton reference, to zero or null. Since the static
	 * block never runs again, initStatics and getInstance must be called before the layout values
	 * and images are usable again.
	 */
	public static void clears()
	{
		//================== gan gia tri thuoc tinh ===============
        instance = null;
        restoring = false;
        attachedImage = null;
        fileTypeImage = null;
        viewType = 0; 
        highlightColor = 0;
        dividerColor = 0;
        leftMarginPercent = 0;
        topMarginPercent = 0;
        iconGap = 0;
        rowGap = 0;
        padding = 0;
        innerPadding = 0;
        listItemHeight = 0;
        thumbHeight = 0;
        leftMargin = 0; 
        topMargin = 0; 
        columnWidth = 0; 
        halfWidth = 0;
        blogIcon16 = null; 
        blogIcon16Frames = 0;
        commentFrame = 0;
        likeFrame = 0; 
        styleThree = 0;
        styleFour = 0;
        styleFive = 0;
        blogIcon24 = null;
        blogIcon24Frames = 0;
        typeDefault = 0;
        typeDelete = 0; 
        typeSend = 0;
        typeLike = 0;
        typeEdit = 0;
        typeAlbum = 0;
        typePhoto = 0;
        bigIconSize = 0;
        mainMenuImage = null;
        pageSize = 0;
        memoryCardPath = null;
        photosDir = null;	
	}
    
}
