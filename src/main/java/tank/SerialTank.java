/*
 * Exchanges fixed nine-byte blocks with a tank board over serial port COM1 (57600 baud, 8 data
 * bits, 1 stop bit, no parity), reading a fill level and sending a pump and valve block. A
 * background thread starts each exchange by sending a request byte, and the port's data event
 * handler reads the reply, checks its checksum and answers with the actuator block. The two
 * threads hand over control through the volatile _state field. The decoded level is stored in _y,
 * and the pump value is taken from _u.
 */
package tank;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class SerialTank implements SerialPortEventListener, Runnable
{
	private double 	_y=0.0;
	private double	_u=0.0;
	private int		_valve1 = 1;
	/**
	 * Single-byte handshake codes exchanged with the board between and around data blocks.
	 */
	private final byte 	__SEND_BLOCK = 0x01;
	private final byte 	__START_OF_BLOCK = 0x02;
	private final byte 	__OK = 0x03;
	private final byte 	__CHECKSUM_OK = 0x04;
	private final byte 	__CHECKSUM_NOT_OK = 0x05;
		
	/**
	 * serialEvent handles READ_9BYTES, WRITE_WAIT_FOR_OK and WRITE_WAIT_FOR_ACCEPTANCE, while run
	 * handles RESET and READ.
	 */
	private final int	_STATE_RESET = 0;
	private final int	_STATE_READ  = 1;
	private final int	_STATE_READ_9BYTES = 2;
	private final int	_STATE_WRITE_START_OF_BLOCK = 3;
	private final int 	_STATE_WRITE_WAIT_FOR_OK = 4;
	private final int	_STATE_WRITE_WAIT_FOR_ACCEPTANCE = 5;
	/**
	 * Volatile because the port event thread and the polling thread both read and write it.
	 */
	volatile int _state = _STATE_RESET;
	
	Thread _thread = new Thread(this);
	
	/**
	 * These port fields are static, so every instance shares one port and only the first
	 * constructor that opens it does.
	 */
	static boolean _portIsOpen=false;
	static CommPortIdentifier _portId;
	static SerialPort _serialPort;
	static OutputStream _txStream;
	static InputStream _rxStream;
	static String _stringRx;
	/**
	 * Position in _bufferRx of the next byte of the block being received.
	 */
	private int _iRx = 0;
	
	private byte[] _bufferRx = new byte[128];
	private byte[] _bufferTx = new byte[128];
	
	//-----------------------------------
	//	Constructor
	//-----------------------------------
	public SerialTank( )
	{
		try
		{
			openPort( );
			_thread.start();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	//-----------------------------------
	//	Finalize
	//-----------------------------------
	public void finalize()
	{
		closePort();
	}
	
	//-----------------------------------
	//	Open Port
	//-----------------------------------	
	private void openPort( ) throws Exception
	{
		if( _portIsOpen == false )
		{
			// Open Serial - Device Communications Port
			_portId = CommPortIdentifier.getPortIdentifier( "COM1" );
			// Waits up to 30000 ms for the port; the flag is set right after the open succeeds.
			_serialPort = (SerialPort)_portId.open("SerialTest Tank",30000);
			_portIsOpen = true;

			// Initialise the parameters
			_serialPort.setSerialPortParams( 57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE );

			_txStream = _serialPort.getOutputStream();
			_rxStream = _serialPort.getInputStream();

		   // Add Port Event handler to accept data (event driven)						
		   try
		   {
		      _serialPort.addEventListener( this );
		   } 
		   catch (java.util.TooManyListenersException e) {} 					

		   // After this, serialEvent is called whenever received bytes are waiting.
		   _serialPort.notifyOnDataAvailable( true );	 
		} 
	} 
	
	//-----------------------------------
	//	Close Port
	//-----------------------------------
	private void closePort()
	{
		// finalize calls this, and because the port fields are static, finalizing any instance
		// closes the port all instances share.
		if( _portIsOpen == true )
		{
			_portIsOpen = false;
			_serialPort.close();
		} 
	} 

	//-----------------------------------
	//	Decode Tank Sensor block
	//-----------------------------------	
	public boolean DecodeData()
	{
		byte checksum=0;
		
		// The checksum is the byte sum of bytes 0 to 7, wrapping modulo 256 through byte overflow,
		// and byte 8 must match it.
		for( int i=0; i<8; i++ )
			checksum += _bufferRx[i];
			
		if( checksum == _bufferRx[8] )
		{
			// Bytes 0 and 1 form an unsigned big-endian value scaled so that 4095 gives 1.0; for
			// example 0x08, 0x00 gives 2048/4095, about 0.5.
			_y = ( (_bufferRx[0] & 0xFF) * 256 + (_bufferRx[1] & 0xFF) ) / 4095.0;	
			return true;
		}
		else
		{
			return false;
		}
	}
	
	//-----------------------------------
	//	Encode Tank Actuator block
	//-----------------------------------	
	public void WriteData() throws IOException
	{
		// Scale pump input to the 12-bit range
		int u = (int)( 0xFFF * _u / 100 );

		// Pump and check sum
		_bufferTx[0] = (byte)(u / 256);							
		// Holds the high and low bytes of the 12-bit value; for example _u=50 gives (int)2047.5 =
		// 2047, which is bytes 7 and 255.
		_bufferTx[1] = (byte)(u & 255);
		_bufferTx[2] = 0x00;
		_bufferTx[3] = 0x00;
		// Because _valve1 is 1, this byte is 7.
		_bufferTx[4] = (byte)( 6 | _valve1 );
		_bufferTx[5] = 0x00;
		_bufferTx[6] = 0x00;
		_bufferTx[7] = 0x00;
		_bufferTx[8] = 0x00;
		
		// Send out values
		for( int i=0; i<8; i++ )
		{
			// Byte 8 builds up the same wrapping sum that DecodeData checks and is sent last.
			_bufferTx[8] += _bufferTx[i];
			_txStream.write(_bufferTx[i]);
		}
		
		_txStream.write( _bufferTx[8] );
	
	}
	
	//-----------------------------------
	//	Event Handler
	//-----------------------------------
	public void serialEvent( SerialPortEvent event )
	{
		switch( event.getEventType() )
		{
		case SerialPortEvent.DATA_AVAILABLE:	
			try
			{
				// Drains every waiting byte, so one event can move through several states.
				while( _rxStream.available() > 0 )
				{
					switch( _state )
					{	
						case _STATE_READ_9BYTES:
							_bufferRx[_iRx] = (byte)_rxStream.read();
							_iRx++;
							// A bad block leaves the state at READ_9BYTES with _iRx at 0, so a
							// resent block fills the buffer from the start.
							if( _iRx == 9 )
							{
								_iRx=0;
								if( DecodeData() )
								{
									_state = _STATE_WRITE_WAIT_FOR_OK;
									_txStream.write( __CHECKSUM_OK );
									_txStream.write( __START_OF_BLOCK );
								}
								else
								{
									_txStream.write( __CHECKSUM_NOT_OK );
								}
							}
							break;
							
						case _STATE_WRITE_WAIT_FOR_OK:
							// is it an OK?
							_bufferRx[0] = (byte)_rxStream.read();
							// Any byte other than OK is read and dropped while waiting.
							if( _bufferRx[0] == __OK )
							{
								WriteData();
								_state = _STATE_WRITE_WAIT_FOR_ACCEPTANCE;
							}
							break;
						
						case _STATE_WRITE_WAIT_FOR_ACCEPTANCE:
							// until data checksum is accepted
							_bufferRx[0] = (byte)_rxStream.read();
							if( _bufferRx[0] == __CHECKSUM_OK )
							{
								_state = _STATE_READ; // Now go wait for next data dump
							}
							else if( _bufferRx[0] == __CHECKSUM_NOT_OK )
							{
								// The whole block is resent on a rejection, and any unexpected
								// byte restarts the handshake.
								WriteData();
							}
							else
								_state = _STATE_RESET; // start over
							break;
						
						// In RESET or READ, stray bytes are read into slot 0 and ignored.
						default: // wait for rx data
							_iRx=0;
							_bufferRx[_iRx]= (byte)_rxStream.read();
							break;
					}
				}
			}
			catch( IOException e ){ _state = _STATE_RESET; } // start over
			break;
		}
	}


	//-------------------------------------------------
	//	Thread for keeping comms alive
	//-------------------------------------------------
	public void run()
	{
		while( true )
		{
			try
			{
				while( true )
				{
					// Checked every 100 ms, so a RESET becomes READ on one pass and sends the
					// request on the next.
					switch( _state )
					{
						case _STATE_WRITE_START_OF_BLOCK:
							//do nothing
							break;
							
						case _STATE_RESET:
							// Restart board handshaking process
							_state = _STATE_READ;
							_iRx=0;
							break;
						
							
						case _STATE_READ:
							// No stream data available, so send start signal
							_iRx=0;
							// The state changes before the request is written, so reply bytes
							// arrive in READ_9BYTES.
							_state = _STATE_READ_9BYTES;
							_txStream.write( __SEND_BLOCK );
							break;
			
					} // end switch
					// An exception from the write or the sleep ends the inner loop, and the outer
					// loop resumes polling.
					Thread.sleep( 100 );
				}
			}
			catch( Exception e )
			{
			}
		}
	}


}
