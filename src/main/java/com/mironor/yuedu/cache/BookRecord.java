package com.mironor.yuedu.cache;

import com.mironor.yuedu.codec.ByteUtils;

import java.io.UnsupportedEncodingException;

public class BookRecord {

    public String title = "";
    public byte kind = 1;

    public String author = "";
    public int index = -1;


    public String url = "";
    public int bufferSize = 1024*1024;
    public String version = "1.0";
    public String summary="";


    public String cover = "";
    public byte status = 0;

    protected byte level = 0;
    public byte mode = 0;

    public byte state = 0;
    public int count = 0;


    public String path = "";
    public String source = "";
    public String tag = "";
    public String extra = "";
    public String note = "";
    public String label = "";
    public byte lockFlag = 0;
    public byte deleteFlag = 0;
    public String key = "";
    public int timeout = 60;
    public byte enabledFlag = 0;
    public String region = "";
    public byte rank = 1;
    public String hint = "";
    public String link = "";
    public String remark = "";
    public String ext = "";
    public int priority = 0;
    public byte flags = 0;
    public int position = 0;
    public long timestamp = 0;
    public int downloadState = 0;
    public String folderName = "";
    protected static BookRecord[] parseRecords(byte[] b)throws UnsupportedEncodingException {

        if(b.length < 5 || b[0]<0){
            return null;
        }

        int start = 3;				//实例数为偏移3处的两个字节

        byte[] indexBuffer = new byte[2];

        System.arraycopy(b, start, indexBuffer, 0, 2);
        int instanceCount = ByteUtils.twoBytesToInt(indexBuffer);
        start+=2;
        if(instanceCount < 0){
            return null;
        }

        BookRecord[] instances = new BookRecord[instanceCount];

        BookRecord instance = null;
        byte instanceBuffer[] ;
        byte indexTemp = -1;
        int size = 0;

        for(int j=0; j<instanceCount; j++){
            instance = new BookRecord();

            indexTemp = -1;
            while(true){
                if(start >= b.length){
                    return null;
                }
                indexTemp = b[start++];
                if(indexTemp == -1){
                    break;
                }
                if(!hasField(b, start)){
                    return null;
                }
                switch(indexTemp){
                    case 0:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.title = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 1:
                        start+=2;
                        instance.kind = b[start++];

                        break;
                    case 2:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.author = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 3:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.index = ByteUtils.bytesToInt(instanceBuffer);
                        start+=size;
                        break;
                    case 4:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.url = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 5:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.bufferSize = ByteUtils.bytesToInt(instanceBuffer);
                        start+=size;
                        break;
                    case 6:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.version = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 7:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.summary = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 8:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.cover = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 9:
                        start+=2;
                        instance.status = b[start++];
                        break;
                    case 10:
                        start+=2;
                        instance.level = b[start++];
                        break;
                    case 11:
                        start+=2;
                        instance.mode = b[start++];
                        break;
                    case 12:
                        start+=2;
                        instance.state = b[start++];
                        break;
                    case 13:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.count = ByteUtils.bytesToInt(instanceBuffer);
                        start+=size;
                        break;
                    case 14:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.path = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 15:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.source = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 16:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.tag = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 17:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.extra = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 18:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.note = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 19:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.label = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 20:
                        start+=2;
                        instance.lockFlag = b[start++];
                        break;
                    case 21:
                        start+=2;
                        instance.deleteFlag = b[start++];
                        break;
                    case 22:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.key = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 23:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.timeout = ByteUtils.bytesToInt(instanceBuffer);
                        start+=size;
                        break;
                    case 24:
                        start+=2;
                        instance.enabledFlag = b[start++];
                        break;
                    case 25:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.region = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;

                        break;
                    case 26:
                        start+=2;
                        instance.rank = b[start++];
                        break;
                    case 27:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.hint = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 28:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.link = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 29:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.remark = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 30:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.ext = new String(instanceBuffer,Constants.CHARSET);
                        start+=size;
                        break;
                    case 31:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        instanceBuffer = new byte[size];
                        System.arraycopy(b, start, instanceBuffer, 0, size);
                        instance.priority = ByteUtils.bytesToInt(instanceBuffer);
                        start+=size;
                        break;
                    default:
                        indexBuffer = new byte[2];
                        System.arraycopy(b, start, indexBuffer, 0, 2);
                        size = ByteUtils.twoBytesToInt(indexBuffer);
                        start+=2;
                        start+=size;

                }
            }
            start+=2;
            instances[j] = instance;
            instance.afterParse();
        }

        return instances;
    }

    private static boolean hasField(byte[] b, int start) {
        if(start < 0 || b.length - start < 3){
            return false;
        }
        byte[] header = new byte[2];
        System.arraycopy(b, start, header, 0, 2);
        int size = ByteUtils.twoBytesToInt(header);
        return size >= 0 && size <= b.length - start - 2;
    }

    @Override
    public String toString(){
        return  serialize();
    }

    public String serialize() {
        StringBuffer sb = new StringBuffer();
        sb.append(title);
        sb.append(Constants.SEPARATOR);
        sb.append(kind);
        sb.append(Constants.SEPARATOR);
        sb.append(author);
        sb.append(Constants.SEPARATOR);
        sb.append(index);
        sb.append(Constants.SEPARATOR);
        sb.append(url);
        sb.append(Constants.SEPARATOR);
        sb.append(bufferSize);
        sb.append(Constants.SEPARATOR);
        sb.append(version);
        sb.append(Constants.SEPARATOR);
        sb.append(summary);
        sb.append(Constants.SEPARATOR);
        sb.append(cover);
        sb.append(Constants.SEPARATOR);
        sb.append(status);
        sb.append(Constants.SEPARATOR);
        sb.append(level);
        sb.append(Constants.SEPARATOR);
        sb.append(mode);
        sb.append(Constants.SEPARATOR);
        sb.append(state);
        sb.append(Constants.SEPARATOR);
        sb.append(count);
        sb.append(Constants.SEPARATOR);
        sb.append(path);
        sb.append(Constants.SEPARATOR);
        sb.append(source);
        sb.append(Constants.SEPARATOR);
        sb.append(tag);
        sb.append(Constants.SEPARATOR);
        sb.append(extra);
        sb.append(Constants.SEPARATOR);
        sb.append(note);
        sb.append(Constants.SEPARATOR);
        sb.append(label);
        sb.append(Constants.SEPARATOR);
        sb.append(lockFlag);
        sb.append(Constants.SEPARATOR);
        sb.append(deleteFlag);
        sb.append(Constants.SEPARATOR);
        sb.append(key);
        sb.append(Constants.SEPARATOR);
        sb.append(timeout);
        sb.append(Constants.SEPARATOR);
        sb.append(enabledFlag);
        sb.append(Constants.SEPARATOR);
        sb.append(region);
        sb.append(Constants.SEPARATOR);
        sb.append(rank);
        sb.append(Constants.SEPARATOR);
        sb.append(hint);
        sb.append(Constants.SEPARATOR);
        sb.append(link);
        sb.append(Constants.SEPARATOR);
        sb.append(remark);
        sb.append(Constants.SEPARATOR);
        sb.append(ext);
        sb.append(Constants.SEPARATOR);
        sb.append(priority);
        sb.append(Constants.SEPARATOR);
        return sb.toString();
    }

    public boolean deserialize(String text) {
        String[] items = AppUtils.split(text, Constants.SEPARATOR);

        if (items == null)return false;
        try {
            this.title = items[0];
            this.kind = Byte.valueOf(items[1]);
            this.author = items[2];
            this.index = Integer.valueOf(items[3]);
            this.url = items[4];

            this.bufferSize = Integer.valueOf(items[5]);
            this.version = items[6];
            this.summary = items[7];
            this.cover = items[8];
            this.status = Byte.valueOf(items[9]);

            this.level = Byte.valueOf(items[10]);
            this.mode = Byte.valueOf(items[11]);
            this.state = Byte.valueOf(items[12]);
            this.count = Integer.valueOf(items[13]);
            this.path = items[14];
            this.source = items[15];
            this.tag = items[16];
            this.extra = items[17];
            this.note = items[18];
            this.label = items[19];
            this.lockFlag = Byte.valueOf(items[20]);
            this.deleteFlag = Byte.valueOf(items[21]);
            this.key = items[22];
            this.timeout = Integer.valueOf(items[23]);
            this.enabledFlag = Byte.valueOf(items[24]);
            this.region = items[25];
            this.rank = Byte.valueOf(items[26]);
            this.hint = items[27];
            this.link = items[28];
            this.remark = items[29];
            this.ext = items[30];
            this.priority = Integer.valueOf(items[31]);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    public void afterParse(){

    }

}
