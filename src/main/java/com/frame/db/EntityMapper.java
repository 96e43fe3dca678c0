/*
 * Copies values between a plain object and Android's ContentValues or Cursor by reflection,
 * matching each declared field to a column with the same name. toContentValues reads through
 * public getters and puts only non-null values. The exceptions are String fields, which are put
 * even when null, and null Geometry or Point fields, which become an empty string. fillFromCursor
 * writes fields directly after setAccessible. Geometry and Point values are stored as Esri shape
 * bytes and read back as Polygon or Point. A field whose type matches none of the branches is
 * skipped in both directions.
 */
package com.frame.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 工具类
 * <p>
 * 用于ContentValues和cursor与实体对象之间的映射转换
 */
public class EntityMapper {

	/**
	 * Model转换成ContentValues
	 * 将实体封装到ContentValues并自动转换成相应的数据表类型。
	 * <p>
	 * @param implement 实体对象
	 * @return	封装的ContentValues
	 */
	public static ContentValues toContentValues(Object implement) {
		// 获取所有类字段
		Field[] fields = implement.getClass().getDeclaredFields();
		ContentValues values = new ContentValues();
		// 循环加入ContentValues对象
		// Only fields declared on the class itself are mapped; inherited fields are ignored.
		for (Field field : fields) {
			// A field that cannot be read, such as one without a getter, is left out and the
			// others are still mapped.
			try {
				Class<?> type = field.getType();// 类型
				String methodName = field.getName();// 方法名
				String tmp = methodName.substring(0, 1).toUpperCase();
				// Builds the getter name, e.g. field "name" gives "getName"; a missing getter
				// throws and skips the field.
				methodName = methodName.replaceFirst(methodName.substring(0, 1), tmp);

				methodName = "get" + methodName;
				Method getMethod = implement.getClass().getMethod(methodName);// 获取getter方法

				if (type == String.class) {
					String entityValue = (String) getMethod.invoke(implement);// 调用getter方法获取属性值
					values.put(field.getName(), entityValue);
				}
				if ((type == Long.class) || (type == long.class)) {
					Long entityValue = (Long) getMethod.invoke(implement);
					// invoke boxes primitive results, so a null can only come from a getter whose
					// return type is a wrapper.
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}
				if ((type == Integer.class) || (type == int.class)) {
					Integer entityValue = (Integer) getMethod.invoke(implement);
					// A field named exactly "ID" is never put, so the values returned never carry
					// it.
					if (entityValue != null && !field.getName().equals("ID")) {
						values.put(field.getName(), entityValue);
					}
				}
				if ((type == float.class) || (type == Float.class)) {
					Float entityValue = (Float) getMethod.invoke(implement);
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}

				if ((type == double.class) || (type == Double.class)) {
					Double entityValue = (Double) getMethod.invoke(implement);// 方法调用相当于取值
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}
				if ((type == Boolean.class) || (type == boolean.class)) {
					Boolean entityValue = (Boolean) getMethod.invoke(implement);// 方法调用相当于取值
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}
				// A primitive boolean field matches both this branch and the previous one; the
				// second put replaces the first with the same value.
				if (field.getGenericType().toString().equals("boolean")) { // 如果type是类类型，则前面包含"class "，后面跟类名
					Boolean entityValue = (Boolean) getMethod.invoke(implement);
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}
				if ((type == byte[].class) || (type == Byte[].class)) {
					byte[] entityValue = (byte[]) getMethod.invoke(implement);
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}
				if ((type == Date.class) || (type == java.sql.Date.class)) {
					Date entityValue = (Date) getMethod.invoke(implement);
					if (entityValue != null) {
						// The date is stored as its toString text, not as a number.
						values.put(field.getName(), entityValue.toString());
					}
				}
				if ((type == Short.class) || (type == short.class)) {
					Short entityValue = (Short) getMethod.invoke(implement);
					if (entityValue != null) {
						values.put(field.getName(), entityValue);
					}
				}
				if (type == Geometry.class) {
					Geometry entityValue = (Geometry) getMethod.invoke(implement);
					if (entityValue != null) {
						// A null geometry is written as an empty string, not as SQL NULL.
						values.put(field.getName(), GeometryEngine.geometryToEsriShape(entityValue));
					} else {
						values.put(field.getName(), "");
					}
				}
				if (type == Point.class) {
					Point entityValue = (Point) getMethod.invoke(implement);
					if (entityValue != null) {
						values.put(field.getName(), GeometryEngine.geometryToEsriShape(entityValue));
					} else {
						values.put(field.getName(), "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return values;
	}

	/**
	 * 反射方式填入字段值
	 * <p>
	 * @param cursor  源cursor
	 * @param t  封装的实体对象 
	 */
	@SuppressLint("UseValueOf")
	public static void fillFromCursor(Cursor cursor, Object t) {
		Field[] fields = t.getClass().getDeclaredFields();
		for (Field field : fields) {
			// setAccessible lets private fields be set without setters, whereas toContentValues
			// needs a public getter for each field.
			field.setAccessible(true);
			Class<?> type = field.getType();
			try {
				int columnIndex = cursor.getColumnIndex(field.getName());
				// getColumnIndex returns -1 for a column missing from the cursor, so such a field
				// keeps its current value.
				if (columnIndex > -1) {
					if (type == int.class) {
						int val = cursor.getInt(columnIndex);
						field.setInt(t, val);
					} else if (type == Integer.class) {
						int val = cursor.getInt(columnIndex);
						field.set(t, new Integer(val));
					} else if (type == float.class) {
						float val=cursor.getFloat(columnIndex);
						field.setFloat(t, val);
					} else if (type == Float.class) {
						float val = cursor.getFloat(columnIndex);
						field.set(t, new Float(val));
					} else if (type == short.class) {
						short val=cursor.getShort(columnIndex);
						field.setShort(t, val);
					} else if (type == Short.class) {
						short val = cursor.getShort(columnIndex);
						field.set(t, new Short(val));
					} else if (type == long.class) {
						long val = cursor.getLong(columnIndex);
						field.setLong(t, val);
					} else if (type == Long.class) {
						long val = cursor.getLong(columnIndex);
						field.set(t, new Long(val));
					} else if (type == double.class) {
						double val = cursor.getDouble(columnIndex);
						field.setDouble(t, val);
					} else if (type == Double.class) {
						double val = cursor.getDouble(columnIndex);
						field.set(t, new Double(val));
					} else if (type == boolean.class) {
						String booleanStr = cursor.getString(columnIndex);
						// Only the text "true" or "false", in any case, sets the field; NULL, an
						// empty string, "null" or any other text such as "1" leaves it unchanged.
						if (booleanStr == null || "".equals(booleanStr) || "null".equalsIgnoreCase(booleanStr))
							continue;
						if ("true".equalsIgnoreCase(booleanStr)) {
							field.setBoolean(t, true);
						} else if ("false".equalsIgnoreCase(booleanStr)) {
							field.setBoolean(t, false);
						}
					} else if (type == Boolean.class) {
						String booleanStr = cursor.getString(columnIndex);
						if (booleanStr == null || "".equals(booleanStr) || "null".equalsIgnoreCase(booleanStr))
							continue;
						if ("true".equalsIgnoreCase(booleanStr)) {
							field.set(t, new Boolean(true));
						} else if ("false".equalsIgnoreCase(booleanStr)) {
							field.set(t, new Boolean(false));
						}
					} else if (type == Geometry.class) {
						try {
							// Every Geometry field is decoded as a Polygon; bytes that fail to
							// decode set the field to null instead of stopping the loop.
							field.set(t, GeometryEngine.geometryFromEsriShape(
									cursor.getBlob(columnIndex), Geometry.Type.Polygon));
						} catch (Exception e) {
							field.set(t, null);
						}

					} else if (type == Point.class) {
						try {
							field.set(t, GeometryEngine.geometryFromEsriShape(
									cursor.getBlob(columnIndex), Geometry.Type.Point));
						} catch (Exception e) {
							field.set(t, null);
						}
					} else if (type == String.class) {
						field.set(t, cursor.getString(columnIndex));
					} else if (type == byte[].class || type == Byte[].class) {
						field.set(t, cursor.getBlob(columnIndex));
					}
				}
			} catch (IllegalArgumentException e) {
				// Only these two reflection exceptions are caught and logged per field, so the
				// remaining fields are still filled.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
