package MITI.providers.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Buffered (with 10K buffer) random file reader, that works via
 * RandomAccessFile.
 */
public class RandomAccessBufferedFile{

    /**
     * Buffer state rules: bytes in the buffer sit at file offsets from bufferStartFilePosition up
     * to bufferStartFilePosition + currentBufferSize, and position is always between 0 and
     * currentBufferSize.
     */
    private RandomAccessFile file;
    private long bufferStartFilePosition = 0;
    private final static int bufferSize = 10 * 1024;
    private byte[] buffer = new byte[bufferSize];
    // The current position inside the buffer
    private int position = 0;
    // The actual count of bytes in the buffer (when the end of file less than bufferSize).
    private int currentBufferSize = 0;
    // Buffer for line reading
    private byte[] lineBuf = new byte[bufferSize];

    public RandomAccessBufferedFile(File path) throws FileNotFoundException{
        file = new RandomAccessFile(path, "r");
    }

    // Returns -1 if end of file is reached
    public int read()
            throws IOException
    {
        // If no data in the buffer
        if ( currentBufferSize <= position )
        {
            // Check where we are now...
            bufferStartFilePosition = file.getFilePointer();
            // read returns -1 at end of file, and the next line resets the count to 0 so the
            // position math stays valid.
            currentBufferSize = file.read(buffer);
            position = 0;

            if(currentBufferSize < 0 )
            {
                currentBufferSize = 0;
                return -1;
            }
        }
        // Masks to 0..255 so a byte 0xFF is not mistaken for the -1 end-of-file result.
        return ( buffer[position++] & 0xFF );
    }

    public String readLine() throws IOException{
        // Current position inside lineBuf
        int lineBufPos = 0;
        while(true){
            int b = read();
            if(b < 0){
                // End of file
                break;
            }else if(b == '\n' || b == '\r'){
                // Terminators before any text of the line are skipped.
                if(lineBufPos == 0) continue;
                // Скипаем еще символы конца строки.
                while(b == '\n' || b == '\r'){
                    b = read();
                }
                // Steps back over the first byte of the next line.
                if(b >= 0) position--;
                break;
            }else{
                lineBuf[lineBufPos++] = (byte)b;
                // Grows the line buffer by 10K at a time, so long lines are never cut off.
                if(lineBufPos >= lineBuf.length){
                    byte[] tmp = new byte[lineBuf.length + bufferSize];
                    System.arraycopy(lineBuf, 0, tmp, 0, lineBuf.length);
                    lineBuf = tmp;
                }
            }
        }
        // An empty result means end of file; blank lines are skipped as part of a separator run,
        // or before the text of the line, so they never show up.
        if(lineBufPos == 0) return null;
        return new String(lineBuf, 0, lineBufPos, "UTF-8");
    }

    public long getPosition() throws IOException{
        // The file pointer is at the end of the buffer, e.g. pointer 10240, 10240 buffered,
        // position 100 gives 100.
        return file.getFilePointer() - currentBufferSize + position;
    }

    public void seek(long pos) throws IOException{
        long fpos = pos - bufferStartFilePosition;
        // A target equal to currentBufferSize is kept in the buffer; the next read then refills
        // from the file pointer.
        if(fpos < 0 || fpos > currentBufferSize){
            // Непопадание в буффер производится сбросом текущего буффера.
            currentBufferSize = 0;
            position = 0;
            bufferStartFilePosition = pos;
            file.seek(pos);
        }
        else{
            position = (int)fpos;
        }
    }

    public long length() throws IOException{
        return file.length();
    }

    public void close() throws IOException{
        file.close();
    }

}
