/*
 * Reads a binary ephemeris file that carries a fixed-offset header followed by equally sized data
 * blocks, and answers position and velocity queries for a time value. The constructor parses the
 * header, keeps the file open only when parsing succeeds, and records the outcome in resultCode.
 * getPosition and getVelocity map the time to a block index, load that block on first use, cache
 * it, and let the inner Block class interpolate its samples. Every query needs resultCode 0 and
 * the shared RandomAccessFile left open by the constructor.
 */
package de.zalnenex.livestarchart;

import astronomy.Ecl;
import astronomy.Rect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SBEC {
	/**
	 * Must equal the length-prefixed string at the start of the file; any other value leaves
	 * resultCode at -3.
	 */
	private static final String ID = "AED00001";
	
	private String fileName = "";
	private RandomAccessFile file;

	private String objectName = "";
	private double factorXYZ = 0;
	private double factorVXVYVZ = 0;
	private double tdStart = 0;
	private double tdEnd = 0;
	private int numBlocks = 0;
	private int blockSize = 0;
	private String nameDescription = "";
	private String remarks = "";
	private String dataSource = "";
	private String copyright = "";
	private int objectType = 0;
	private int objectID = 0;
	private String[] fields = new String[32];
	
	/**
	 * 0 means the header was read; -1 file not found, -2 IOException while parsing, -3 identifier
	 * mismatch.
	 */
	private int resultCode = -1;
	
	/**
	 * blockStarts holds one start time per block; blocks is a lazy cache with the same length, and
	 * entries stay null until first read.
	 */
	private double[] blockStarts;
	private Block[] blocks;
	
	public SBEC(String fn) {
		fileName = fn;
		
		try
		{
			file = new RandomAccessFile(fileName, "r");
			
			try
			{
				String Id = readString();
				
				if (Id.equals(ID))
				{
					file.skipBytes(7);
					
					tdStart = readDoubleCorrect();
					tdEnd = readDoubleCorrect();
					// The file stores divisors, so the reciprocal is kept and raw ints are later
					// multiplied: a stored 1000 gives a factor of 0.001, so a raw 2500 decodes to
					// 2.5.
					factorXYZ = 1/readDoubleCorrect();
					factorVXVYVZ = 1/readDoubleCorrect();
					numBlocks = readIntCorrect();
					blockSize = readIntCorrect();
					file.skipBytes(8);
					objectName = readString();
					
					// The later header sections sit at fixed absolute offsets, so each one seeks
					// instead of relying on where the previous read stopped.
					file.seek(320);
					nameDescription = readString1024();
					remarks = readString1024();
					
					file.seek(2372);
					objectType = readIntCorrect();
					objectID = readIntCorrect();
					
					file.seek(2404);
					for (int i = 0; i < 32; i++) {
						// Field i sits in its own 256-byte slot starting at 2404 + 256*i, so the
						// 32 slots end at 10596, before the block table at 10600.
						file.seek(256*i+2404);
						fields[i] = readString(); 
					}
					
					file.seek(10600);
					blockStarts = new double[numBlocks];
					for (int i = 0; i < numBlocks; i++) {
						blockStarts[i] = readDoubleCorrect();
						// Each table entry is 16 bytes, and only its first 8 bytes are used as the
						// block start.
						file.skipBytes(8);
					}

					blocks = new Block[numBlocks];
					
					file.seek(18792);
					dataSource = readString();
					copyright = readString();
					
					resultCode = 0;
				}
				else {
					resultCode = -3;
				}				
			}
			catch (IOException e) {
				resultCode = -2;
				e.printStackTrace();
			}
			finally {
				// The file stays open only on success, because blocks are read from it later; on
				// -2 or -3 it is closed here.
				if (resultCode != 0) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			resultCode = -1;
			e.printStackTrace();
		}
	}	
	
	@Override
	public void finalize()
	{
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getField(String field)
	{
		String found = "";
		for (String current : fields)
		{
			if (current == null) continue;
			String currentTrim = current.trim();

			// Only the key is upper-cased, so the stored text must begin in upper case; e.g. a
			// stored "GM= 0.5 " matches getField("gm") and yields "0.5". No match returns "".
			if (currentTrim.startsWith(field.toUpperCase() + '='))
			{
				found = currentTrim.substring(field.length() + 1).trim();
				break;
			}
		}
		
		return found;
	}
	
	public int getFieldAsInt(String field, int def)
	{
		String s = getField(field);
		
		try
		{
			// A missing key gives "", which fails to parse, so def is returned; a value like
			// "12.5" also falls back to def.
			return Integer.valueOf(s);
		}
		catch (Exception e)
		{
			return def;
		}
	}
	
	public double getFieldAsDouble(String field, double def)
	{
		String s = getField(field);
		
		try
		{
			return Double.valueOf(s);
		}
		catch (Exception e)
		{
			return def;
		}
	}	
	
	public Rect getPosition(double td)
	{		
		// Any failure is reported as the unchecked SBECException: a non-zero resultCode, a time
		// outside the covered range (getBlock returns null), or a read error.
		if (resultCode == 0)
		{
			try {
				Block block = getBlock(td);
				if (block != null)
				{
					return block.getPosition(td);
				}
				throw new SBECException(String.format("Could'n retrieve block (td = %10.3f, object = %s).", td, getObjectName()));
			} catch (IOException e) {
				throw new SBECException(String.format("IOException while reading a block (td = %10.3f, object = %s).", td, getObjectName()));
			}		
		}
		
		throw new SBECException(String.format("Attempt to call getPosition() with non-zero resultCode (resultCode = %d, td = %10.3f, object = %s).", resultCode, td, getObjectName()));
	}
	
	public Rect getVelocity(double td)
	{
		if (resultCode == 0)
		{
			try {
				Block block = getBlock(td);
				if (block != null)
				{
					return block.getVelocity(td);
				}
				throw new SBECException(String.format("Could'n retrieve block (td = %10.3f).", td));
			} catch (IOException e) {
				throw new SBECException(String.format("IOException while reading a block (td = %10.3f).", td));
			}		
		}
		
		throw new SBECException(String.format("Attempt to call getPosition() with non-zero resultCode (resultCode = %d, td = %10.3f).", resultCode, td));
	}

	
	public Ecl hEclJ2000(double td)
	{
		Ecl result = new Ecl(getPosition(td));
		return result;
	}

	public Ecl hEcl(double td)
	{
		// Same position as hEclJ2000, passed through Ecl.Precess().
		return hEclJ2000(td).Precess();
	}

	private int getBlockIdx(double td)
	{
		// Times outside [tdStart, tdEnd] give -1, which getBlock turns into null.
		if ((td < tdStart) || (td > tdEnd)) {
			return -1;
		}
		
		/*
  		 				 |-----|
				
		|----|   |-----|       |-----|
		
		0    1       2           3
		
		*/
		
		for (int i = 1; i < blockStarts.length; i++) {
			// Linear scan for the first start later than td; e.g. starts {0, 10, 20}: td 15 stops
			// at i 2 and returns 1, and td 25 falls through to 2. With no blocks the result is -1.
			if (blockStarts[i] > td) return i-1;
		}
		
		return blockStarts.length - 1;
	}
	
	private Block readBlock(int idx) throws IOException
	{
		Block result = new Block();
		// The first blockSize bytes of the file are the header, so block idx begins at
		// blockSize*(idx+1).
		file.seek(blockSize*(idx+1));		
		result.read();
		blocks[idx] = result;
		return result;
	}
	
	private Block getBlock(double td) throws IOException
	{
		Block result = null;
		int idx = getBlockIdx(td);
		if (idx >= 0) 
		{
			// Blocks are never evicted, so each block is read from disk at most once per instance.
			if (blocks[idx] != null)
				return blocks[idx];
			else
				return readBlock(idx);					
		}
		return result;			
	}
	
	public String getCopyright() {
		return copyright;
	}
	
	public String getDataSource() {
		return dataSource;
	}

	public String getFileName() {
		return fileName;
	}

	public String getNameDescription() {
		return nameDescription;
	}

	public String getObjectName() {
		return objectName;
	}

	public long getObjectType() {
		return objectType;
	}
	
	public String getRemarks() {
		return remarks;
	}

	public int getResultCode() {
		return resultCode;
	}

	public double getTDEnd() {
		return tdEnd;
	}

	public double getTDStart() {
		return tdStart;
	}

	public int getObjectID() {
		return objectID;
	}
	
	private double readDoubleCorrect() throws IOException
	{
		byte[] b = new byte[8];
		file.read(b);
		ByteBuffer buffer = ByteBuffer.wrap(b);	
		return buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
	}
	
	public int readIntCorrect() throws IOException
	{
		byte[] b = new byte[4];
		file.read(b);
		ByteBuffer buffer = ByteBuffer.wrap(b);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getInt();
	}
	
	public String readString() throws IOException
	{
		int len = file.readByte();
		// readByte is signed; a stored length of 200 comes back as -56, and adding 256 restores
		// 200.
		if (len < 0) {
			len = 256 + len; 
		}
		byte[] buffer = new byte[len];
		file.read(buffer, 0, len);
		return new String(buffer);
	}
	
	public String readString1024() throws IOException
	{
		int len = 1024;
		byte[] buffer = new byte[len];
		file.read(buffer, 0, len);
		// Fixed-width field of 1024 bytes; trim removes the padding around the text.
		return new String(buffer).trim();
	}
	
	class SBECException extends RuntimeException
	{
		   public SBECException(String ErrorMsg)
		   {
				super(ErrorMsg);   
		   }
	}
	
	/**
	 * One decoded block holds numDataItems samples of x, y, z, vx, vy, vz, spaced interval days
	 * apart from tdStart.
	 */
	class Block
	{
		double[][] items;
		double tdStart;
		double tdEnd;
		double interval;
		long numDataItems;
		
		public Block()
		{
			tdStart = 0;
			tdEnd = 0;
			interval = 0;
			numDataItems = 0;
		}
		
		public void read() throws IOException
		{
			byte[] buffer = new byte[blockSize];
			
			file.read(buffer);
			
			tdStart = ByteBuffer.wrap(buffer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
			tdEnd = ByteBuffer.wrap(buffer, 8, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
			// The step is stored as whole seconds; dividing by 86400 gives days, e.g. 43200
			// becomes 0.5.
			interval = ByteBuffer.wrap(buffer, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() / 86400.0;
			numDataItems = ByteBuffer.wrap(buffer, 20, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			
			int[] dimensions = {(int)numDataItems, 6};
			items = (double[][])Array.newInstance(double.class, dimensions);
			
			int idx = 24;
			// After the 24-byte block header, record i starts at byte 24 + 24*i as six
			// little-endian ints: three scaled by factorXYZ, then three by factorVXVYVZ.
			for (int i = 0; i < numDataItems; i++)
			{
				items[i][0] = factorXYZ * ByteBuffer.wrap(buffer, idx, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				idx += 4;
				items[i][1] = factorXYZ * ByteBuffer.wrap(buffer, idx, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				idx += 4;
				items[i][2] = factorXYZ * ByteBuffer.wrap(buffer, idx, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				idx += 4;
				items[i][3] = factorVXVYVZ * ByteBuffer.wrap(buffer, idx, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				idx += 4;
				items[i][4] = factorVXVYVZ * ByteBuffer.wrap(buffer, idx, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				idx += 4;
				items[i][5] = factorVXVYVZ * ByteBuffer.wrap(buffer, idx, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				idx += 4;
			}
		}
		
		/**
		 * Fits a quadratic through samples idx-1, idx and idx+1 and evaluates it at the fractional
		 * offset x. At x = 1 it gives items[idx+1], and at x = -1 it gives items[idx-1].
		 */
		private Rect getPosition(double td)
		{
			int idx = (int) ((td - tdStart) / interval);
			
			// The clamping keeps both neighbours inside the array; after idx is raised from 0 to
			// 1, x becomes negative, within [-1, 0).
			if (idx == 0) idx++;
			if (idx == numDataItems - 1) idx--;
			
			double h = interval;
			// x is the time from sample idx, measured in sample intervals.
			double x = td - tdStart - idx*h;
			x /= interval;
			double x2 = 0.5*x;
									
			// x
			double m0 = items[idx][0] - items[idx-1][0];
			double m1 = items[idx+1][0] - items[idx][0];

			double a = items[idx][0];
			// Example: samples 1, 4, 9 give m0 = 3 and m1 = 5; at x = 0.5, b = 8 + 2*0.5 = 9, so
			// the result is 4 + 9*0.25 = 6.25.
			double b = m0 + m1 + (m1 - m0)*x;
			
			double resultX = a + b*x2;
			
			m0 = items[idx][1] - items[idx-1][1];
			m1 = items[idx+1][1] - items[idx][1];
		
			a = items[idx][1];
			b = m0 + m1 + (m1 - m0)*x;		
			double resultY = a + b*x2;
			
			m0 = items[idx][2] - items[idx-1][2];
			m1 = items[idx+1][2] - items[idx][2];
		
			a = items[idx][2];
			b = m0 + m1 + (m1 - m0)*x;
			double resultZ = a + b*x2;
						
			return new Rect(resultX, resultY, resultZ);
		}
		
		private Rect getVelocity(double td)
		{
			// Uses the same index choice and quadratic as getPosition, applied to the velocity
			// columns 3 to 5.
			int idx = (int) ((td - tdStart) / interval);
			
			if (idx == 0) idx++;
			if (idx == numDataItems - 1) idx--;
			
			double h = interval;
			double x = td - tdStart - idx*h;
			x /= interval;
			double x2 = 0.5*x;
						
			// vx
			double m0 = items[idx][3] - items[idx-1][3];
			double m1 = items[idx+1][3] - items[idx][3];

			double a = items[idx][3];
			double b = m0 + m1 + (m1 - m0)*x;
			
			double resultVX = a + b*x2;
			
			m0 = items[idx][4] - items[idx-1][4];
			m1 = items[idx+1][4] - items[idx][4];
		
			a = items[idx][4];
			b = m0 + m1 + (m1 - m0)*x;		
			double resultVY = a + b*x2;
			
			m0 = items[idx][5] - items[idx-1][5];
			m1 = items[idx+1][5] - items[idx][5];
		
			a = items[idx][5];
			b = m0 + m1 + (m1 - m0)*x;
			double resultVZ = a + b*x2;
			
			return new Rect(resultVX, resultVY, resultVZ);
		}			
	}
}
