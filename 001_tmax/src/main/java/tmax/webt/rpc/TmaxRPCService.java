package tmax.webt.rpc;

import java.util.Vector;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtConnection;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.WebtService;
import tmax.webt.util.MessageUtil;

/**
* This class supports RPC Service directly.
*
* @see tmax.webt.WebtService
* @see TmaxRPCStub
*/
public class TmaxRPCService implements TmaxRPC {
 
  private static final short FBUF_TYPE_SIZE   = 6;
  private static final short FBUF_STATUS_SIZE = 2;
  private static final short FBUF_FLDNO_SIZE  = 24;
  private static final short FBUF_STATUS_FLDNO_SIZE = (FBUF_FLDNO_SIZE + FBUF_STATUS_SIZE);

  private static final int FB_CHAR   = 1;
  private static final int FB_SHORT  = 2;
  private static final int FB_INT    = 3;
  private static final int FB_LONG   = 4;
  private static final int FB_FLOAT  = 5;
  private static final int FB_DOUBLE = 6;
  private static final int FB_STRING = 7;
  private static final int FB_CARRAY = 8;

  private WebtConnection connection;
  private WebtService    service;
  /**
   * Holds either the return field value read after a successful call or the TP error code after a
   * failed one.
   */
  private Number         returnValue;
  private TmaxRPCStub    stub;
  private long           functionIndex;
  private String         functionName;
  private int            returnFieldKey;

  /**
  * Creates a TmaxRPCService associated with a TmaxRPCStub
  * @param stub TmaxRPCStub object
  * @param functionIndex FML32 field 268535465 argument value
  * @param functionName FML32 field 469862063 argument value; This is service name.
  * @param returnFieldKey FML32 Field Type field key of return value.
  * Create service and put required parameters.
  * </BR> If this service has return value, you have to specify the field key you
  * want to access.
  */
  public TmaxRPCService(TmaxRPCStub stub, long functionIndex, String functionName, int returnFieldKey) throws WebtIOException{
    this.stub          = stub;
    this.functionIndex = functionIndex;
    this.functionName  = functionName;
    this.returnFieldKey= returnFieldKey;
    initService();
  }
  
  private void initService() throws WebtIOException {
    // get Service Name of connection
    connection   = stub.getConnection();
    // The service name comes from the stub, and the connection is the one later handed back in
    // invoke().
    service = new WebtService(stub.getServiceName(), connection);
    // These two items are added in the constructor, so they come before any field added through
    // the put methods.
    service.addItem(268535465, functionIndex);
    service.addItem(469862063, functionName);
  }
  
  // the field type is stored in the bits above the status and field number bits
  private int getFieldType(int fieldNo) {
      // The type sits above the 24 field-number bits and the 2 status bits, so it is read by
      // shifting right 26. For example, 3 << 26 = 201326592, and shifting that back gives 3, which
      // is FB_INT. A key with the top bit set shifts to a negative number and matches no FB_
      // constant.
      return ( (fieldNo >> FBUF_STATUS_FLDNO_SIZE ) );
  }
  
  /**
  * puts an byte value into request.
  * </br> This method is not supported in TmaxRPC Service.
  * @param fieldNo FML32 field number
  */
  public void putPrimitive(int fieldNo, byte  value) throws WebtBufferException {
  }
  
  /**
  * puts an short value into request.
  * @param fieldNo FML32 field number
  */
  public void putPrimitive(int fieldNo,short  value) throws WebtBufferException {
    service.addItem(fieldNo,value);
  }
  
  /**
  * puts an int value into request.
  * @param fieldNo FML32 field number
  */
  public void putPrimitive(int fieldNo,int    value) throws WebtBufferException {
    service.addItem(fieldNo,value);
  }
  
  /**
  * puts an long value into request.
  * @param fieldNo FML32 field number
  */
  public void putPrimitive(int fieldNo,long   value) throws WebtBufferException {
    service.addItem(fieldNo,value);
  }
  
  /**
  * puts an float value into request.
  * @param fieldNo FML32 field number
  */
  public void putPrimitive(int fieldNo,float  value) throws WebtBufferException {
    service.addItem(fieldNo,value);
  }
  
  /**
  * puts an double value into request.
  * @param fieldNo FML32 field number
  */
  public void putPrimitive(int fieldNo,double value) throws WebtBufferException {
    service.addItem(fieldNo,value);
  }
  
  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * </br> In this method fieldSize is automatically computed by the array length.
  */
  public void putFixedArray1(int fieldNo,byte[] array ) throws WebtBufferException{
    // A null or empty array adds nothing, so the field is absent from the request.
    if ( array != null && array.length > 0 ) {
      service.addItem(fieldNo,array);
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * </br> In this method fieldSize is automatically computed by the array length.
  */
  public void putFixedArray1(int fieldNo,short[] array) throws WebtBufferException {
    // Each element is added as a separate occurrence of the same fieldNo, in array order.
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ; i++ ) {
        service.addItem(fieldNo,array[i]);
      }
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * </br> In this method fieldSize is automatically computed by the array length.
  */
  public void putFixedArray1(int fieldNo,int[] array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ;  i++) {
        service.addItem(fieldNo,array[i]);
      }
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * </br> In this method fieldSize is automatically computed by the array length.
  */
  public void putFixedArray1(int fieldNo,long[] array) throws WebtBufferException{
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ; i++ ) {
        service.addItem(fieldNo,array[i]);
      }
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * </br> In this method fieldSize is automatically computed by the array length.
  */
  public void putFixedArray1(int fieldNo,float[] array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ; i++ ) {
        service.addItem(fieldNo,array[i]);
      }
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * </br> In this method fieldSize is automatically computed by the array length.
  */
  public void putFixedArray1(int fieldNo,double[] array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ; i++ ) {
        service.addItem(fieldNo,array[i]); 
      }
    }
     
  }

  /**
  * puts an constrained length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * @param actualSize the actual length of array
  * </br> actualSize is limited to array.length
  */
  public void putConstrainedArray1(int fieldNo,byte[] array, int actualSize) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      // Clamps to the array length. For example, actualSize 10 with a 4-element array sends 4
      // bytes. A negative actualSize makes new byte[size] throw NegativeArraySizeException.
      int size = ( actualSize > array.length ? array.length : actualSize );
      byte[] buffer = new byte[size];
      System.arraycopy(array,0,buffer,0,size);
      service.addItem(fieldNo,buffer);
   }
  }

  /**
  * puts an constrained length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * @param actualSize the actual length of array
  * </br> actualSize is limited to array.length
  */
  public void putConstrainedArray1(int fieldNo,short[] array, int actualSize) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      // Clamped as in the byte version. Here a zero or negative actualSize just adds no
      // occurrences.
      int size = ( actualSize > array.length ? array.length : actualSize );
      for ( int i = 0; i <size  ;  i++) {
        service.addItem(fieldNo,array[i]);
      }
   
    }
  }

  /**
  * puts an constrained length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * @param actualSize the actual length of array
  * </br> actualSize is limited to array.length
  */
  public void putConstrainedArray1(int fieldNo,int[] array, int actualSize) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      int size = ( actualSize > array.length ? array.length : actualSize );
      for ( int i = 0; i <size  ;  i++) {
        service.addItem(fieldNo,array[i]);
      }
   
    }
  }

  /**
  * puts an constrained length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * @param actualSize the actual length of array
  * </br> actualSize is limited to array.length
  */
  public void putConstrainedArray1(int fieldNo,long[] array, int actualSize) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
     int size = ( actualSize > array.length ? array.length : actualSize );
      for ( int i = 0; i <size  ;  i++) {
        service.addItem(fieldNo,array[i]);
      }
   
    }
  }

  /**
  * puts an constrained length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * @param actualSize the actual length of array
  * </br> actualSize is limited to array.length
  */
  public void putConstrainedArray1(int fieldNo,float[] array, int actualSize) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
     int size = ( actualSize > array.length ? array.length : actualSize );
      for ( int i = 0; i <size  ;  i++) {
        service.addItem(fieldNo,array[i]);
      }
   
    }
  }

  /**
  * puts an constrained length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  * @param actualSize the actual length of array
  * </br> actualSize is limited to array.length
  */
  public void putConstrainedArray1(int fieldNo,double[] array, int actualSize) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      int size = ( actualSize > array.length ? array.length : actualSize );
      for ( int i = 0; i <size  ;  i++) {
        service.addItem(fieldNo,array[i]);
      }
   

    }
  }
 
  /**
  * puts an fixed length String value into request.
  * @param fieldNo FML32 field number
  * @param value request parameter 1st dimension String
  */
  public void putString(int fieldNo, String value) throws WebtBufferException {
    // A null value adds nothing, so the field is absent from the request.
    if ( value != null ) {
     service.addItem(fieldNo, value); 
    }
  }

  /**
  * puts an fixed length String array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension String array
  */
  public void putStringArray(int fieldNo, String[]  array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ;  i++ ) {
        // Elements are added as they stand, with no null check on individual strings.
        service.addItem(fieldNo,array[i]);
      }
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  */
  public void putFixedArray2(int fieldNo,byte[][] array ) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ; i++ ) {
        // Null rows are skipped, so the number of occurrences sent can be fewer than array.length.
        if (array[i] != null ) {
          service.addItem(fieldNo,array[i]);
        }
      }
    }
  }

  /**
  * puts an fixed length array value into request.
  * @param fieldNo FML32 field number
  * @param array request parameter 1st dimension array
  */
  public void putConstrainedArray2(int fieldNo,byte[][] array ) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      for ( int i = 0 ; i < array.length ; i++ ) {
        if (array[i] != null ) {
          service.addItem(fieldNo,array[i]);
        }
      }
    }
  }

  /**
  * gets an byte value from response.
  * </br> This method is not supported in TmaxRPC Service.
  * @param fieldNo FML32 field number
  * @param retValue get parameters by set variable
  */
  public void getPrimitive(int fieldNo, byte[]   retValue) throws WebtBufferException {
    return;
  }

  /**
  * gets an short value from response.
  * @param fieldNo FML32 field number
  * @param retValue get parameters by set variable
  */
  public void getPrimitive(int fieldNo, short[]  retValue) throws WebtBufferException {
    if ( retValue != null && retValue.length > 0 ) {
      // Only retValue[0] is written. A null result leaves it unchanged, so the caller's prior
      // value survives.
      Short value  = null;
      value = service.getShort(fieldNo);
      if ( value != null ) {
        retValue[0] = value.shortValue();
      }
    }
  }

  /**
  * gets an int value from response.
  * @param fieldNo FML32 field number
  * @param retValue get parameters by set variable
  */
  public void getPrimitive(int fieldNo, int[]    retValue) throws WebtBufferException {
    if ( retValue != null && retValue.length > 0 ) {
      Integer value = null;
      value = service.getInteger(fieldNo);
      if ( value != null ) {
        retValue[0] = value.intValue();
      }
    }
  }

  /**
  * gets an long value from response.
  * @param fieldNo FML32 field number
  * @param retValue get parameters by set variable
  */
  public void getPrimitive(int fieldNo, long[]   retValue) throws WebtBufferException{
    if ( retValue != null && retValue.length > 0 ) {
      Long value = null;
      value = service.getLong(fieldNo);
      if ( value != null ) {
        retValue[0] = value.longValue();
      }
    }
  }

  /**
  * gets an float value from response.
  * @param fieldNo FML32 field number
  * @param retValue get parameters by set variable
  */
  public void getPrimitive(int fieldNo, float[]  retValue)throws WebtBufferException {
    if ( retValue != null && retValue.length > 0 ) { 
      Float value = null;
      value = service.getFloat(fieldNo);
      if ( value != null ) {
        retValue[0] = value.floatValue();
      }
    }
  }

  /**
  * gets an double value from response.
  * @param fieldNo FML32 field number
  * @param retValue get parameters by set variable
  */
  public void getPrimitive(int fieldNo, double[] retValue)throws WebtBufferException {
    if ( retValue != null && retValue.length > 0 ) {
      Double value = null;
      value = service.getDouble(fieldNo); 
      if ( value != null ) {
        retValue[0] = value.doubleValue();
      }
    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getFixedArray1(int fieldNo, byte[]   array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      byte[] value = null;
      value = service.getBytes(fieldNo);
      if ( value != null && value.length > 0 ) {
        // Copies min(array.length, value.length) bytes. For example, a 10-byte array and a 4-byte
        // value copy 4 bytes and leave slots 4 to 9 as they were.
        int size = ( array.length > value.length ? value.length : array.length );
        System.arraycopy(value,0,array,0,size);
      }
    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getFixedArray1(int fieldNo, short[]  array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      Short value = null;
      // getShort is called once per slot with the same fieldNo. A null result leaves that slot as
      // it was.
      for ( int i = 0 ; i < array.length ; i++ ) {
        value = service.getShort(fieldNo);
        if ( value != null ) {
          array[i] = value.shortValue();
        } 
      }
    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getFixedArray1(int fieldNo, int[]    array) throws WebtBufferException{
    if ( array != null && array.length > 0 ) {
      Integer value = null;
      for ( int i = 0 ; i < array.length ; i++ ) {
        value = service.getInteger(fieldNo);
        if ( value != null ) {
          array[i] = value.intValue();
        } 
      }

    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getFixedArray1(int fieldNo, long[]   array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      Long value = null;
      for ( int i = 0 ; i < array.length; i++ ) {
        value = service.getLong(fieldNo);
        if ( value != null ) {
          array[i] = value.longValue();
        } 
      }

    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getFixedArray1(int fieldNo, float[]  array)throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      Float value = null;
      for ( int i = 0 ; i < array.length; i++ ) {
        value = service.getFloat(fieldNo);
        if ( value != null ) {
          array[i] = value.floatValue();
        } 
      }

    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getFixedArray1(int fieldNo, double[] array) throws WebtBufferException {
    if ( array != null && array.length > 0 ) {
      Double value = null; 
      for ( int i = 0 ; i < array.length ; i++ ) {
        value = service.getDouble(fieldNo); 
        if ( value != null ) {
          array[i] = value.doubleValue();
        } 
      }
    }
  }

  /**
  * gets an constrained length array value from response.
  * @param fieldNo FML32 field number
  * @param array [out] get parameters by array
  * @param actualSize actual length of array
  */
  public void getConstrainedArray1(int fieldNo, Vector array, int actualSize) throws WebtBufferException {
    if ( array == null ) {
      return ;
    }
    if ( actualSize <= 0 ) {
      return;
    }
    // The element type of the array added to the Vector is chosen from the type bits of fieldNo.
    // Types outside these cases add nothing.
    int fieldType = getFieldType(fieldNo);
    switch (fieldType) {
      case FB_SHORT :
        // Slots with no value read stay 0, so the added array always has exactly actualSize
        // elements.
        short[] value_s = new short[actualSize];
        getFixedArray1(fieldNo,value_s);
        if ( value_s != null ) {
          array.addElement(value_s);
        }
        break;
      case FB_INT   :
        int[] value_i = new int[actualSize];
        getFixedArray1(fieldNo,value_i);
        if ( value_i != null ) {
          array.addElement(value_i);
        }
        break;
      case FB_LONG  :
        long[] value_l = new long[actualSize];
        getFixedArray1(fieldNo,value_l);
        if ( value_l != null ) {
          array.addElement(value_l);
        }
        break;
      case FB_FLOAT   :
        float[] value_f = new float[actualSize];
        getFixedArray1(fieldNo,value_f);
        if ( value_f != null ) {
          array.addElement(value_f);
        }
        break;
      case FB_DOUBLE   :
        double[] value_d = new double[actualSize];
        getFixedArray1(fieldNo,value_d);
        if ( value_d != null ) {
          array.addElement(value_d);
        }
        break;
      // Unlike the numeric cases, this one ignores actualSize and adds the whole byte array read
      // for the field.
      case FB_CARRAY   :
        byte[] value_ct = null;
        value_ct = service.getBytes(fieldNo);
        if ( value_ct != null ) {
          array.addElement(value_ct);
        }
        break;
      default         : 
        return;
      }
  }

  /**
  * gets an fixed length String value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by set variable
  */
  public void getString(int fieldNo, String[] array) throws WebtException   {
    if (array  == null || array.length < 1 ) {
      return;
    }
    // Slot 0 is always overwritten, including with null when getString returns null.
    array[0] = service.getString(fieldNo);
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array get parameters by array object
  */
  public void getFixedArray2(int fieldNo, byte[][] array )  throws WebtException {
    if (array  == null || array.length < 1 ) {
      return;
    }
    for ( int i = 0 ; i < array.length ; i++ ) {
      getFixedArray1(fieldNo,array[i]);
    }
  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array [out] get parameters by object
  * @param size1 size of 1 dimension
  * @param size2 size of 2 dimension
  */
  public void getConstrainedArray2(int fieldNo, Vector array, int size1, int size2 ) throws WebtException{
    if (array  == null ) {
      return;
    }
    if ( size1 <= 0 ) {
      return;
    }
    if ( size2 <= 0 ) {
      return;
    }
    // Builds size1 rows of size2 bytes. Each row receives at most size2 bytes, and the array is
    // added even when nothing was read.
    byte[][] value = new byte[size1][size2];
    for ( int i = 0 ; i < value.length ; i++ ) {
      getFixedArray1(fieldNo,value[i]);
    }
    array.addElement(value);

  }

  /**
  * gets an fixed length array value from response.
  * @param fieldNo FML32 field number
  * @param array [out] get parameters by object
  */
  public void getStringArray(int fieldNo, Vector array)  throws WebtException {
    if (array  == null ) {
      return;
    }
    Object value = null;
    // The loop ends only when getString returns null. Each non-null result is appended in the
    // order it was read.
    while (true) {
      value = null;
      value = service.getString(fieldNo);
      if ( value == null ) {
        break;
      } else {
          array.addElement(value);
      }
    }
  }

  /**
  * gets an fixed length array value from response.
  * </br> This method is not supported in TmaxRPC Service.
  * @param fieldNo FML32 field number
  * @param array [out] get parameters by object
  */
  public void getSQLSelectAll(int fieldNo,Vector array) throws WebtException {

  }

  /**
  * call RPC Service
  * <br> Service invokes
  */
  public void invoke() throws WebtException {

    // call service

    if( service.syncCall() < 0 ) {
        // On failure, returnValue holds the TP error code as an Integer, so intReturnValue() after
        // the caught exception returns that code instead of a service result.
        returnValue = new Integer(service.getTPError());
        // The connection goes back to the stub before the throw, so neither the error path nor the
        // success path keeps it.
        stub.putConnection(connection);
        throw new WebtException(MessageUtil.getText("5801",service.getTPErrorMessage()) );
    }
    // A key of 0 means the call has no return value. The ...ReturnValue getters need either a
    // non-zero key or a failed call first, because otherwise returnValue is still null.
    if(returnFieldKey != 0)
      getReturnValue();
      // put connection
    stub.putConnection(connection);
  }

  private void getReturnValue() {
    // Only the five numeric types are read. FB_CHAR, FB_STRING, FB_CARRAY and any other type leave
    // returnValue as it was.
    switch(getFieldType(returnFieldKey)) {
      case FB_SHORT  :
          returnValue = service.getShort(returnFieldKey);
          break;
      case FB_INT    :
          returnValue = service.getInteger(returnFieldKey);
          break;
      case FB_LONG    :
          returnValue = service.getLong(returnFieldKey);
          break;
      case FB_FLOAT    :
          returnValue = service.getFloat(returnFieldKey);
          break;
      case FB_DOUBLE  :
          returnValue = service.getDouble(returnFieldKey);
          break;
    }
  }

  /**
  * Gets return value of service.
  * @return byte type return value
  */
  public byte byteReturnValue() {
    return returnValue.byteValue();
  }

  /**
  * Gets return value of service.
  * @return short type return value
  */
  public short shortReturnValue() {
    return returnValue.shortValue();
  }

  /**
  * Gets return value of service.
  * @return int type return value
  */
  public int intReturnValue() {
    return returnValue.intValue();
  }

  /**
  * Gets return value of service.
  * @return long type return value
  */
  public long longReturnValue() {
    return returnValue.longValue();
  }

  /**
  * Gets return value of service.
  * @return float type return value
  */
  public float floatReturnValue() {
    return returnValue.floatValue();
  }

  /**
  * Gets return value of service.
  * @return double type return value
  */
  public double doubleReturnValue() {
    return returnValue.doubleValue();
  }

  /**
   * Gives direct access to the request and response buffer used by the put and get methods.
   */
  public WebtService getService() {
     return service;
  }
}
