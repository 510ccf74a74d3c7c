package com.dalratix.myyamaha.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * ตัวอย่าง category ที่ได้จาก keyString เดียวกัน  ในที่นี้คือ accessories <br>
 *  
 *No. 1 key [2, 1, 2, 2, 2]   <br>
 * <-- Set 1 -->  <br>
 * g1  ถ้าอยากได้ size  M ให้ g1 แสดง 1 <br>
 * g1  ถ้าอยากได้ size  L ให้ g1 แสดง 2  <br>
 * <-- Set 2 -->  <br>
 * g2  ถ้าอยากได้สี ดำ ให้ g2 แสดง 1 <br>
 * g2  ถ้าอยากได้สี ระบเขียว ให้ g2 แสดง 2 <br>
 * <-- Set 3 -->  <br>
 * g3  ระบบรัศมี ถ้าไม่เลือก ให้ g3 แสดง 1  <br>
 * g3  ระบบรัศมี  ถ้าเลือก ให้ g3 แสดง 2    <br>
 * <-- Set 4 --> <br>
 * g4  ระบบไฟ led ถ้าไม่เลือก ให้ g4 แสดง 1 <br>
 * g4  ระบบไฟ led ถ้าเลือก ให้ g4 แสดง 2 <br>
 * <-- Set 5 --> <br>
 * g5  ระบบล็อค smart key ถ้าไม่เลือก ให้ g5 แสดง 1 <br>
 * g5  ระบบล็อค smart key ถ้าเลือก ให้ g5 แสดง 2 <br>
 *  
 * จะได้ key "2,1,2,2,2" เมื่อเอาไป ให้ คำนวนหน้าจอเมื่อรวมกันแล้ว key นี้ มี image ที่ จะใช้ <br>
 * <br>
 * No. 2 key [3, 1, 1, 2, 2] <br>
 * <-- Set 1 --><br>
 * g1  ถ้าอยากได้ size  S ให้ g1 แสดง 1 <br>
 * g1  ถ้าอยากได้ size M ให้ g1 แสดง 2 <br>
 * g1  ถ้าอยากได้ size L ให้ g1 แสดง 3 <br>
 * <-- Set 2 -->  <br>
 * g2  ถ้าอยากได้สี ดำ ให้ g2 แสดง 1 <br>
 * g2  ถ้าอยากได้สี ระบเขียว ให้ g2 แสดง 2 <br>
 * <-- Set 3 --> <br>
 * g3  ระบบรัศมี ถ้าไม่เลือก ให้ g3 แสดง 1 <br>
 * g3  ระบบรัศมี ถ้าเลือก ให้ g3 แสดง 2 <br>
 * <-- Set 4 --> <br>
 * g4  ระบบไฟ led ถ้าไม่เลือก ให้ g4 แสดง 1 <br>
 * g4  ระบบไฟ led ถ้าเลือก ให้ g4 แสดง 2 <br>
 * <-- Set 5 --> <br>
 * g5  ระบบล็อค smart key ถ้าไม่เลือก ให้ g5 แสดง 1 <br>
 * g5  ระบบล็อค smart key ถ้าเลือก ให้ g5 แสดง 2 <br>
 *  จะได้ key "3,1,1,2,2" เมื่อเอาไป ให้ คำนวนหน้าจอเมื่อรวมกันแล้ว key นี้ มี image ที่ จะใช้ <br>
 */
public class CalculateInfos implements Serializable{
	
	/**
	 * Keys are choice strings like those in the class comment, e.g. "2,1,2,2,2". Each digit is the
	 * option picked in one set, counting from 1. Each key maps to one CalculateInfo.
	 */
	private HashMap <String,CalculateInfo> hashMap = new HashMap<String, CalculateInfo>();

	/**
	 * Returns the live map, not a copy, so changes made through it appear in this object.
	 */
	public HashMap<String, CalculateInfo> getHashMap() {
		return hashMap;
	}

	/**
	 * Stores the given map by reference, so the caller and this object share it afterwards.
	 */
	public void setHashMap(HashMap<String, CalculateInfo> hashMap) {
		this.hashMap = hashMap;
	}
	
}
