# Writes the class message history's play/pause images: solid shapes with a word, reusing eva_images' drawing.
import os, sys
exec(open(os.path.join(os.path.dirname(__file__), 'eva_images.py')).read().split('res = sys.argv[1]')[0])
FONT.update({'Y': ["10001","10001","01010","00100","00100","00100","00100"],
             'S': ["01111","10000","10000","01110","00001","00001","11110"],
             'T': ["11111","00100","00100","00100","00100","00100","00100"],
             'O': ["01110","10001","10001","10001","10001","10001","01110"]})
res = sys.argv[1]
m = res + '/mipmap/'
word(m + 'icon_play.png', 'PLAY', '#17D230'); word(m + 'icon_pause.png', 'STOP', '#FF8800')
# homework subjects and notice kinds: one colour each
for name, c in (('chinese', '#E74C3C'), ('english', '#287DF2'), ('math', '#17D230'), ('other', '#9B59B6')):
    oval(m + 'icon_homework_' + name + '.png', c)
oval(m + 'icon_notice_class.png', '#FF8800'); oval(m + 'icon_notice_parent.png', '#1ABC9C')
# message-type heads: one colour per kind
for n, c in (('1', '#287DF2'), ('3', '#FF8800'), ('6', '#9B59B6'), ('7', '#17D230'), ('8', '#E74C3C'), ('11', '#1ABC9C')):
    oval(m + 'msg_icon' + n + '.png', c)
