/*
 * Integer channel identifiers with one mutable current selection. Most IDs follow a six-digit
 * pattern: the leading three digits name a group and the last three number the entries within it,
 * so youmi3 is 101003 and wabang12 is 103012. The groups starting with 10 run from 101 to 107, the
 * groups starting with 20 run from 201 to 203, and sunyou and sunyou2 stand outside the pattern.
 */
package com.caltedex.update;

public class ChannelID {
	
	public final static int sunyou = 100;
	public final static int sunyou2 = 100000;
	
	/**
	 * The only non-final field, so other code can change the active channel at run time. It can
	 * name youmi1 before that constant is declared because youmi1 is a compile-time constant,
	 * which Java inlines; currentID therefore starts at 101001, not 0.
	 */
	public static int currentID = ChannelID.youmi1;
	
	/**
	 * These three use the leading digits 202, 203 and 201, and are declared out of numeric order.
	 */
	public final static int sheep_club1 = 202001;
	public final static int sushine_club1 =203001;
	
	public final static int aa_club1 = 201001;
	
	//游米
	public final static int youmi1 = 101001;
	public final static int youmi2 = 101002;
	public final static int youmi3 = 101003;
	public final static int youmi4 = 101004;
	public final static int youmi5 = 101005; 
	public final static int youmi6 = 101006; 
	public final static int youmi7 = 101007; 
	public final static int youmi8 = 101008;  
	public final static int youmi9 = 101009; 
	public final static int youmi10 = 101010;
	
	//预宝联盟
	public final static int yubaolianmeng1 = 102001;
	public final static int yubaolianmeng2 = 102002; 
	public final static int yubaolianmeng3 = 102003; 
	public final static int yubaolianmeng4 = 102004; 
	public final static int yubaolianmeng5 = 102005; 
	public final static int yubaolianmeng6 = 102006; 
	public final static int yubaolianmeng7 = 102007; 
	public final static int yubaolianmeng8 = 102008;  
	public final static int yubaolianmeng9 = 102009; 
	public final static int yubaolianmeng10 = 102010;
	
	/**
	 * The second block of this group continues from 102010 without a gap and ends at 102020.
	 */
	public final static int yubaolianmeng11 = 102011; 
	public final static int yubaolianmeng12 = 102012; 
	public final static int yubaolianmeng13 = 102013; 
	public final static int yubaolianmeng14 = 102014; 
	public final static int yubaolianmeng15 = 102015; 
	public final static int yubaolianmeng16 = 102016; 
	public final static int yubaolianmeng17 = 102017; 
	public final static int yubaolianmeng18 = 102018;  
	public final static int yubaolianmeng19 = 102019; 
	public final static int yubaolianmeng20 = 102020;
	
	//蛙棒
	public final static int wabang1 = 103001;  
	public final static int wabang2 = 103002;  
	public final static int wabang3 = 103003;  
	public final static int wabang4 = 103004;  
	public final static int wabang5 = 103005;  
	public final static int wabang6 = 103006;  
	public final static int wabang7 = 103007;  
	public final static int wabang8 = 103008;  
	public final static int wabang9 = 103009;  
	public final static int wabang10 = 103010;  
	
	/**
	 * wabang stops at 15, so 103015 is the highest ID in group 103.
	 */
	public final static int wabang11 = 103011; 
	public final static int wabang12 = 103012; 
	public final static int wabang13 = 103013; 
	public final static int wabang14 = 103014; 
	public final static int wabang15 = 103015; 
	
	
	//佳时
	public final static int jiashi1 = 104001;  
	public final static int jiashi2 = 104002;  
	public final static int jiashi3 = 104003;  
	public final static int jiashi4 = 104004;  
	public final static int jiashi5 = 104005;  
	public final static int jiashi6 = 104006;  
	public final static int jiashi7 = 104007;  
	public final static int jiashi8 = 104008;  
	public final static int jiashi9 = 104009;  
	public final static int jiashi10 = 104010;  
	
	//联通
	public final static int liantong1 = 105001;
	
	//指点
	public final static int zhidian1 = 106001;  
	/**
	 * Group 106 has five entries, 106001 to 106005.
	 */
	public final static int zhidian2 = 106002;  
	public final static int zhidian3 = 106003;  
	public final static int zhidian4 = 106004;  
	public final static int zhidian5 = 106005;  
	
	//应用市场
	public final static int market1 = 107001;
	public final static int market2 = 107002;
	public final static int market3 = 107003;
	public final static int market4 = 107004;
	public final static int market5 = 107005;
	
	/**
	 * Entries 6 to 20 of group 107 continue the same sequence, giving twenty market IDs from
	 * 107001 to 107020.
	 */
	public final static int market6 = 107006;  
	public final static int market7 = 107007;  
	public final static int market8 = 107008;  
	public final static int market9 = 107009;  
	public final static int market10 = 107010;  
	
	public final static int market11 = 107011;  
	public final static int market12 = 107012;  
	public final static int market13 = 107013;  
	public final static int market14 = 107014;  
	public final static int market15 = 107015;  
	
	public final static int market16 = 107016;  
	public final static int market17 = 107017;  
	public final static int market18 = 107018;  
	public final static int market19 = 107019;  
	public final static int market20 = 107020; 
	
}
