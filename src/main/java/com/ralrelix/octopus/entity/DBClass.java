/*
 * Holds named values in a HashMap and reads them back converted to a requested type through
 * ConvertUtil.convert. The class is Serializable, and the map of values is serialized with it.
 */
package com.ralrelix.octopus.entity;

import com.ralrelix.pdm.util.ConvertUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 以键值对保存数据并按类型转换读取
 *
 */
public class DBClass implements Serializable{

	private static final long serialVersionUID = 4444578636483400653L;
	private Map<String, Object> entitys = new HashMap<String, Object>();
	
	public boolean contains(String key){
		return entitys.containsKey(key);
	}
	
	public void remove(String key){
		entitys.remove(key);
	}
	
	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public Map<String, Object> getEntitys(){
		return this.entitys;
	}
	
	public int length(){
		return this.entitys.size();
	}
	
	public String[] keys(){
		String[] result = new String[this.entitys.size()];
		// The array is sized to the map so toArray fills it in place; the key order follows
		// HashMap iteration, not insertion.
		this.entitys.keySet().toArray(result);
		return result;
	}
	
	public void set(String key,Object value){
		this.entitys.put(key, value);
	}
	
	public Object get(String key){
		return this.entitys.get(key);
	}
	
	public <E> E get(String key,Class<E> clazz){
		return ConvertUtil.convert(this.entitys.get(key), clazz);
	}
	
	public <E> E getDefault(String key,Class<E> clazz,Object obj){
		// The default is used only when the key is absent; a key stored with a null value is
		// converted as null.
		return !this.entitys.containsKey(key)? ConvertUtil.convert(obj, clazz) :
				ConvertUtil.convert(this.entitys.get(key), clazz);
	}
	
	/**
	 * The value is converted before removal, so with isDel true the key is read and then deleted.
	 */
	public <E> E get(String key,Class<E> clazz,boolean isDel){
		E value = ConvertUtil.convert(this.entitys.get(key), clazz);
		if(isDel) this.entitys.remove(key);
		return value;
	}
	
	public String getString(String key){
		return ConvertUtil.convert(this.entitys.get(key), String.class);
	}
	
	/**
	 * The primitive return types here unbox the converted value, so if convert yields null this
	 * throws NullPointerException; the same holds for getLong, getFloat and getBoolean.
	 */
	public int getInt(String key){
		return ConvertUtil.convert(this.entitys.get(key), Integer.class);
	}
	
	public long getLong(String key){
		return ConvertUtil.convert(this.entitys.get(key), Long.class);
	}
	
	public float getFloat(String key){
		return ConvertUtil.convert(this.entitys.get(key), Float.class);
	}
	
	public Number getNumber(String key){
		return ConvertUtil.convert(this.entitys.get(key), Number.class);
	}
	
	public Date getDate(String key){
		return ConvertUtil.convert(this.entitys.get(key), Date.class);
	}
	
	public boolean getBoolean(String key){
		return ConvertUtil.convert(this.entitys.get(key), Boolean.class);
	}
	
	/**
	 * True when no keys are stored.
	 */
	public boolean isNull(){
		return this.entitys.size()==0;
	}

}
