/*
 * Maps Android database rows to and from plain bean objects by reflection over public fields.
 * parseBeanToSql reads each field through its accessor and stores the value as a string in
 * ContentValues under the field's name, merging nested member objects into the same flat map.
 * parseCursorToObject goes the other way: it fills each field from the cursor column of the same
 * name through a String setter, or builds and fills a nested bean from the same row. getMethodName
 * capitalizes a field name so both directions can derive accessor names. createObj makes the fresh
 * nested instances.
 */
package com.dorravik.wemap.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravik.wemap.tools.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SqlTools {

    /**
     * 直接通过className反向创建对象
     * @param className
     */
    public static Object createObj(String className) throws Exception{
        Class classType;
        Object obj = null;
        // The name must be fully qualified, and the class needs an accessible no-argument
        // constructor, because newInstance calls it and passes on any exception it throws.
        classType = Class.forName(className);
        obj = classType.newInstance();
        LogUtil.i("SqlTools","创建对象："+className);
        return obj;
    }

    /**
     * getXXX
     */
    public static ContentValues parseBeanToSql(Object object) throws Exception {
        // Each value is stored as a String via toString, keyed by the bare field name.
        ContentValues values = new ContentValues();
        // Shared across iterations and reassigned in each typed branch before the put below reads
        // it.
        Object o = null ;
        if(object != null){
            Class clz = object.getClass();
            // getFields returns only public fields, inherited public ones included, so private
            // fields are never mapped.
            Field [] fields = clz.getFields();
            for(Field field:fields){
                // Types are matched by the generic type's string form: class types read like
                // "class java.lang.String", while primitives give bare names such as "int".
                if(field.getGenericType().toString().equals("class java.lang.String")){
                    // The getter name is "get" plus the capitalized field name, e.g. field "name"
                    // becomes getName(); a missing getter throws NoSuchMethodException to the
                    // caller.
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (String)m.invoke(object);
                    if(o!=null){
                        System.out.println("String type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("class java.lang.Integer")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (Integer)m.invoke(object);
                    if(o!=null){
                        System.out.println("Integer type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("class java.lang.Double")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (Double)m.invoke(object);
                    if(o!=null){
                        System.out.println("Double type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("class java.lang.Boolean")){
                    // Boolean fields use a method named exactly like the field, with no "get"
                    // prefix, e.g. field "isOpen" calls isOpen().
                    Method m = object.getClass().getMethod(field.getName());
                    o = (Boolean)m.invoke(object);
                    if(o!=null){
                        System.out.println("Boolean type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("boolean")){
                    Method m = object.getClass().getMethod(field.getName());
                    o = (Boolean)m.invoke(object);
                    if(o!=null){
                        System.out.println("boolean type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("class java.lang.Short")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (Short)m.invoke(object);
                    if(o!=null){
                        System.out.println("Short type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("int")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    // invoke boxes a primitive return value, so the cast to Integer works and o
                    // cannot be null in this branch.
                    o = (Integer)m.invoke(object);
                    if(o!=null){
                        System.out.println("int type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("long")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (Long)m.invoke(object);
                    if(o!=null){
                        System.out.println("long type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("double")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (Double)m.invoke(object);
                    if(o!=null){
                        System.out.println("double type:" + o);
                    }
                }else if(field.getGenericType().toString().equals("float")){
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = (Float)m.invoke(object);
                    if(o!=null){
                        System.out.println("double type:" + o);
                    }
                }else if(field.getType().isPrimitive() || Number.class.isAssignableFrom(field.getType())
                        || java.util.Date.class.isAssignableFrom(field.getType())){
                    // Other primitives (short, byte, char), other numbers (Long, Float ...) and dates are plain values too.
                    Method m = object.getClass().getMethod("get"+getMethodName(field.getName()));
                    o = m.invoke(object);
                }else {//continue into the member object and collect its values
                    // Any other field type counts as a member object. Its columns are
                    // merged flat into this map, and same-named keys overwrite earlier ones. A
                    // null member adds nothing, and continue skips the put below.
                    Method m = object.getClass().getMethod("get" + getMethodName(field.getName()));
                    Object obj = m.invoke(object);
                    ContentValues  values1= parseBeanToSql(obj);
                    values.putAll(values1);
                    continue;
                }
                // A null getter result is still written, as an empty string, so every plain public
                // field yields a key.
                if(o != null){
                    values.put(field.getName(),o.toString());
                }else{
                    values.put(field.getName(),"");
                }
            }
        }
        return values ;
    }


    /**
     * Fills the given object from the cursor's current row and returns that same instance; a null
     * object is returned unchanged, and the cursor must already be positioned on a row.
     */
    public static Object parseCursorToObject(Object object , Cursor cursor) throws Exception {
        if(object != null){
            Class clz = object.getClass();
            Field [] fields = clz.getFields();
            for(Field field:fields){
                // Strips the "class" prefix, e.g. "class java.lang.String" becomes
                // "java.lang.String", while primitive names like "int" pass through.
                String fieldType = field.getGenericType().toString().replaceAll("class","").trim();
                // A type whose name contains this package string counts as a nested bean: a new
                // instance is created, filled from the same row, and passed to a setter whose
                // parameter type is that class.
                if(fieldType.contains("com.dorravik.excel.bean")){//bean 类型
                    Object obj = createObj(fieldType);
                    Object memberObj = parseCursorToObject(obj,cursor); //找下一层的对象
                    Method m = object.getClass().getMethod("set"+getMethodName(field.getName()), Class.forName(fieldType));
                    m.invoke(object,memberObj);
                }else{//基本类型
                    // Every other field, whatever its declared type, needs a setter taking one
                    // String, e.g. field "age" needs setAge(String).
                    Method m = object.getClass().getMethod("set"+getMethodName(field.getName()), Class.forName("java.lang.String"));
                    // The column is looked up by the exact field name.
                    String value = cursor.getString(cursor.getColumnIndex(field.getName()));
                    m.invoke(object, value);
                }
            }
            return object;
        }
        return object ;
    }

    /**
    * 把一个字符串的第一个字母大写
    * @param fieldName
    * @return
    * @throws Exception
    */
    private static String getMethodName(String fieldName) throws Exception{
        byte[] items = fieldName.getBytes();
        // An uppercase first byte is kept; any other is shifted by 'A' - 'a', e.g. "name" gives
        // 'n' (110) minus 32, so "Name".
        if(items[0] >= (byte)'A' && items[0]<= (byte)'Z'){

        }else{
            items[0] = (byte) ((char)items[0] - 'a' + 'A');
        }
        return new String(items);
    }
}
