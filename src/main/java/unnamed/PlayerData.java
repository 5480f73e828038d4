/*
 * Holds the player's stats, ten talent and ten affection values, six item counts, two sets of ten
 * boolean flags and the turn counter, and converts them to three comma-separated strings and back.
 * Every method except the constructor first compares one static checkValue with the matching
 * GameCanvas.keys entry. When they differ it returns 0, false or null at once and changes nothing.
 * serializeStats, serializeItems and serializeFlags each write a fixed field order, which
 * loadStats, loadItems and loadFlags read back by position through parseField. Goal checks and the
 * stats string use the static ExamScene.chapter.
 */
package unnamed;

//玩家数据
public final class PlayerData 
{
	/**
	 * addEnergy caps this at 100, but consumeEnergy subtracts with no lower bound.
	 */
	public int energy = 100;  //活力值
	public int knowledge = 0;   //知识
	public int ability = 0; 	 //能力
	public int martial = 0;   //武术（第2章使用）
	public int cultivation = 0;   //修行（第3章使用）
	private int[] talent = new int[10];	   //才艺值，总共10个
	private int[] affection = new int[10];	   //好感度，总共10个
	public boolean[] extraFlags = new boolean[10];//剧情标志，总共10个
	/**
	 * The constructor sets all ten to true; extraFlags start false.
	 */
	public boolean[] flags = new boolean[10];   //标记，总共10个
	
	public int selectedIndex = -1;
	
	public int turn = 1;	//回合
	
	private int[] itemCounts = new int[6];//物品数量,总共6个
	public static final int shopCosts[] = { 5 , 10 , 20 , 30 , 40 , 50 , 0 };
	// 商店物品价格
	private int[] itemPrices = {2, 5, 10, 16, 22, 32};
	
	/**
	 * Compared against GameCanvas.keys entries 14 to 17; each method checks one of them before
	 * doing anything.
	 */
	public static int checkValue14=15922; public static int checkValue15=11408; public static int checkValue16=13217; public static int checkValue17=6042;
    
	public PlayerData()
	{
		for(int i=0;i<10;i++)
		{
			flags[i]=true;
		}
	}
	
	public final void reset()
	{
        // Clears stats, talent and affection only; turn, flags, extra flags and item counts keep
        // their values.
        if(checkValue14!=GameCanvas.keys[14])return;
		energy = 100;
		knowledge = 0;
		ability = 0;
		cultivation = 0;
		martial = 0;
		for(int i=0; i<talent.length; i++)
		{
			setTalent(i, 0);
		}
		for(int i=0; i<affection.length; i++)
		{
			setAffection(i, 0);
		}
	}
	
	
	public final int getAffection(int index)
	{
        if(checkValue16!=GameCanvas.keys[16])return 0;
		// No bounds check here or in the other talent, affection and flag accessors, so an index
		// outside 0–9 throws ArrayIndexOutOfBoundsException.
		return affection[index];
	}
	
	public final void addAffection(int index, int count)
	{
        if(checkValue17!=GameCanvas.keys[17])return;
		affection[index] += count;
	}
	
	private void setAffection(int index, int count)
	{
        if(checkValue17!=GameCanvas.keys[17])return;
		affection[index] = count;
	}
	
	public final void addMartial( int value )
	{
        if(checkValue17!=GameCanvas.keys[17])return;
		martial += value;
	}
	
	public final void addCultivation( int value )
	{
        if(checkValue14!=GameCanvas.keys[14])return;
		cultivation += value;
	}
	
	public final int getTalent(int index)
	{
        if(checkValue17!=GameCanvas.keys[17])return 0;
		return talent[index];
	}
	
	public final void addTalent(int index, int value)
	{
        if(checkValue14!=GameCanvas.keys[14])return;
		talent[index] += value;
	}
	
	private void setTalent(int index, int value)
	{
        if(checkValue15!=GameCanvas.keys[15])return;
		talent[index] = value;
	}
	
	public final boolean isFlag( int flagIndex ){
        if(checkValue15!=GameCanvas.keys[15])return false;
		return flags[flagIndex];
	}
	
	public final void setFlag(int flagIndex, boolean value){
        if(checkValue16!=GameCanvas.keys[16])return;
		flags[flagIndex] = value;
	}
	
	public final boolean isExtraFlag( int extraFlagIndex ){
        if(checkValue15!=GameCanvas.keys[15])return false;
		return extraFlags[extraFlagIndex];
	}
	
	public final void setExtraFlag( int extraFlagIndex, boolean value ){
        if(checkValue15!=GameCanvas.keys[15])return;
		extraFlags[extraFlagIndex] = value;
	}
	
	private void addEnergy(int energy)
	{
        if(checkValue16!=GameCanvas.keys[16])return;
		// Clamps to 100: energy 80 plus 30 gives 100, not 110.
		if(this.energy+energy>100)
		{
			this.energy=100;
			return;
		}
		this.energy+=energy;
	}
	
	public final void consumeEnergy(int energy)
	{
        if(checkValue14!=GameCanvas.keys[14])return;
		this.energy -= energy;
	}
	
	public final void addKnowledge( int value )
	{
        if(checkValue16!=GameCanvas.keys[16])return;
		knowledge += value;
	}
	
	public final void addAbility( int value )
	{
        if(checkValue16!=GameCanvas.keys[16])return;
		ability += value;
	}
	
	public final void addTurn()
	{
        if(checkValue17!=GameCanvas.keys[17])return;
		// A turn of 60 still increments, reaching 61, which isTurnLimitReached and clampTurnLimit
		// then pull back to 60. The refill adds 100 - energy, so energy becomes exactly 100 even
		// if negative, provided addEnergy's own check also passes.
		if(this.turn<=60)
		{
			this.turn++;
			addEnergy(100-this.energy);//活力值恢复至满值
		}
	}
	
	public final int getItemCount( int itemIndex )
	{
        if(checkValue15!=GameCanvas.keys[15])return 0;
		// Out-of-range indices give -1, distinct from the 0 returned when the check fails.
		if(itemIndex<0 || itemIndex>5)
			return -1;
		return itemCounts[itemIndex];
	}
	
	public final void incrementItem( int itemIndex )
	{
        if(checkValue14!=GameCanvas.keys[14])return;
		if(itemIndex<0 || itemIndex>5)
			return;
		itemCounts[itemIndex]++;
	}
	
	public final void decrementItem( int itemIndex )
	{
        if(checkValue16!=GameCanvas.keys[16])return;
		if(itemIndex<0 || itemIndex>5)
			return;
		itemCounts[itemIndex]--;
	}
	
	private void setItemCount( int itemIndex, int itemCount ){
        if(checkValue17!=GameCanvas.keys[17])return;
		if(itemIndex<0 || itemIndex>5)
			return;
		itemCounts[itemIndex] = itemCount;
	}
	
	public static String getItemName(int itemIndex){
        if(checkValue14!=GameCanvas.keys[14])return null;
		String name="";
		switch( itemIndex ){
		case 0:
			name = "胭脂膏";
			break;
		case 1:
			name = "虾须镯";
			break;
		case 2:
			name = "上等宫扇";
			break;
		case 3:
			name = "玉钗";
			break;
		case 4:
			name = "夜明珠";
			break;
		case 5:
			name = "玉如意";
			break;
		default:
			name = "无名物";
			break;
		}
		return name;
	}
	
	public final int getItemPrice(int itemIndex){
        if(checkValue16!=GameCanvas.keys[16])return 0;
		return itemPrices[itemIndex];
	}
	
	// 是否够60回合
	public final boolean isTurnLimitReached() {
        if(checkValue14!=GameCanvas.keys[14])return false;
		if(turn>=61){
			turn = 60;
			return true;
		}
		return false;
	}
	
	// 到达60回合时执行
	public final boolean clampTurnLimit() {
        if(checkValue15!=GameCanvas.keys[15])return false;
		if(turn >= 61) {
			turn = 60;
		}
		// Returns true whenever the check passes, whether or not turn was changed.
		return true;
	}	
	
	// 是否达到胜利（根据不同章节）
	public final boolean isGoalReached(){
        if(checkValue16!=GameCanvas.keys[16])return false;
		// Each chapter needs extraFlags 0–2 plus its own thresholds; any other chapter value never
		// counts as reached.
		if( ExamScene.chapter == 1 ){
			// 第1章，知识和能力都到100分，以及三个关键事件
			if(knowledge >= 100
					&& ability >= 100
					&& extraFlags[0]
				     && extraFlags[1]
					&& extraFlags[2]) return true;
			return false;
		}
		else if( ExamScene.chapter == 2 ){
			if(knowledge >= 200
					&& ability >= 100
					&& martial >= 100
					&& extraFlags[0]
					&& extraFlags[1]
					&& extraFlags[2]
			) return true;
			return false;
		}
		else if( ExamScene.chapter == 3 ){
			// 第3章，知识和能力都到200分，以及三个关键事件
			if(knowledge >= 200
					&& ability >= 200
					&& cultivation >= 100
					&& extraFlags[0]
					&& extraFlags[1]
					&& extraFlags[2]
                    
			) return true;
            
			return false;
		}
		return false;
	}
	
	// 保存角色状态信息
	public final String serializeStats(){
        if(checkValue15!=GameCanvas.keys[15])return null;
		// Field order: energy, knowledge, ability, martial, cultivation, turn, chapter, e.g.
		// "100,0,0,0,0,1,1"; loadStats reads the same positions.
		StringBuffer stats = new StringBuffer( formatInt(energy) );
		stats.append(",");
		stats.append(formatInt(knowledge)).append(",");
		stats.append(formatInt(ability)).append(",");
		stats.append(formatInt(martial)).append(",");
		stats.append(formatInt(cultivation)).append(",");
		stats.append(formatInt(turn)).append(",");
		stats.append(formatInt(ExamScene.chapter));
		return stats.toString( );
	}
	
	// 保存物品和槽位信息
	public final String serializeItems(){
        if(checkValue17!=GameCanvas.keys[17])return null;
		StringBuffer items = new StringBuffer();
		// 依次是：
		// 物品数量
		// 槽位数据
		for( int i = 0; i < 14; i++ ){
			if( i >= 0 && i <= 5 ){
				items.append(formatInt(getItemCount(i))).append(",");
			}else if( i >= 6 && i <= 9 ){
				items.append(formatInt(getAffection(i-6))).append(",");
			}else if( i >= 10 && i <= 13){
				items.append(formatInt(getTalent(i-10))).append(",");
			}
		}
 		// The loop always appends fourteen fields, so the buffer is never empty and this drops
 		// only the trailing comma.
 		items.deleteCharAt( items.length( ) - 1 );
		return items.toString( );
	}
	
	// 保存剧情标志信息
	public final String serializeFlags(){
        if(checkValue14!=GameCanvas.keys[14])return null;
		StringBuffer flagsStringBuffer = new StringBuffer();
		for( int i = 0; i < 20; i++ ){
			// 十个标记和剧情标志，以,分割
			if( i/10 == 0 ){
				if( this.isFlag(i) ){
					flagsStringBuffer.append( "1" ).append( "," );
				}else{
					flagsStringBuffer.append( "0" ).append( "," );
				}
			}else if( i/10 == 1 ){
				// The second ten fields read extraFlags at i%4, so only entries 0–3 are written,
				// cycling 2,3,0,1,… for i = 10 to 19.
				if( this.isExtraFlag(i%4) ){
					flagsStringBuffer.append( "1" ).append( "," );
				}else{
					flagsStringBuffer.append( "0" ).append( "," );
				}
			}
		}
		flagsStringBuffer.deleteCharAt( flagsStringBuffer.length( ) - 1 );
		return flagsStringBuffer.toString( );
	
	}
	
	//读取游戏状态信息
	public final void loadStats( String data ){
        if(checkValue16!=GameCanvas.keys[16])return;
		// A non-numeric field makes Integer.parseInt throw NumberFormatException, leaving earlier
		// fields already assigned.
		for( int i = 0; i < 7; i++ ){
			switch( i ){
			case 0:
				energy= parseField(data, i);
				break;
			case 1:
				knowledge = parseField(data, i);
				break;
			case 2:
				ability = parseField(data, i);
				break;
			case 3:
				martial = parseField(data, i);
				break;
			case 4:
				cultivation = parseField(data, i);
				break;
			case 5:
				turn =  parseField(data, i);
				break;
			case 6:
				ExamScene.chapter =  parseField(data, i);
				break;			
			
			}
		}
	}
	
	//读取物品和槽位信息
	public final void loadItems( String data ){
        if(checkValue17!=GameCanvas.keys[17])return;
		for( int i = 0; i < 14; i++ ){
			if( i >= 0 && i <= 5){
				// Values go through the private setters, which apply their own checks against keys
				// 17 and 15.
				setItemCount( i, parseField( data, i ) );
			}else if( i >= 6 && i <= 9 ){
				setAffection( i-6, parseField(data, i) );
			}else if( i >= 10 && i <= 13){
				setTalent( i-10, parseField(data, i) );
			}
		}
		
	}
	
	//读取剧情标志信息
	public final void loadFlags( String data ){
        if(checkValue17!=GameCanvas.keys[17])return;
		// 十个标记和剧情标志，以,分割
		for( int i = 0; i < 20; i++ ){
			if( i/10 == 0 ){
				 // Plain flags are set true or false, but an extra flag is only ever set to true,
				 // so one already true stays true when its field is 0.
				 if( parseField(data, i) == 1) setFlag(i, true);
				 else setFlag(i, false);
			}else if( i/10 == 1 ){
				if( parseField(data, i) == 1)	setExtraFlag(i%4, true);
			}
		}
	}
	
	//分割数据
	private static int parseField(String field, int index)
	{
        if(checkValue16!=GameCanvas.keys[16])return 0;
		// Walks to field index by cutting after the first comma index times: "100,5,7" at index 2
		// becomes "5,7", then "7", with no comma left, so 7 is parsed. With too few commas,
		// substring(0) keeps the last field, so "5,7" at index 3 also gives 7.
		int loc = field.indexOf( ',' );
		if( index > 0 ){
			int i = 0;
			while( i < index ){
				field = field.substring( loc + 1 );
				loc = field.indexOf( ',' );
				i++;
			}	
		}
		int value = 0;
		if( loc == -1 ) value = Integer.parseInt( field );
		else value = Integer.parseInt( field.substring( 0,  loc ) );
		return value;
	}
	
	private static String formatInt(int n)
	{
        if(checkValue17!=GameCanvas.keys[17])return null;
		return Integer.toString(n);
	}
	
	//物品价格的中文数字写法
	public static String getNumberText(int ticket){
        // Chinese numerals matching itemPrices by index; any other index gives 零.
        if(checkValue17!=GameCanvas.keys[17])return null;
		String text = new String();
		switch( ticket ){
		case 0:
			text = "二";
			break;
		case 1:
			text = "五";
			break;
		case 2:
			text = "十";
			break;
		case 3:
			text = "十六";
			break;
		case 4:
			text = "二十二";
			break;
		case 5:
			text = "三十二";
			break;
		default:
			text = "零";
			break;
			
		}
		return text;
	}
	
}
